package com.calvatix.sharebox.protocol.error;

/**
 * A packet that does not follow the contract: an unknown contract version or a bad header.
 */
public class PacketFormatException extends Exception {
    public PacketFormatException(String message) {
        super(message);
    }

    public PacketFormatException(byte version) {
        this("Unsupported packet contract version " + version);
    }
}
