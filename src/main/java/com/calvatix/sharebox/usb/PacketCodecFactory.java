/*
 * Resolves a contract version to its codec: version 0 returns one shared PacketCodecV0, and any
 * other byte throws PacketFormatException.
 */
package com.calvatix.sharebox.usb;

import com.calvatix.sharebox.usb.codec.PacketCodecV0;
import com.calvatix.sharebox.protocol.error.PacketFormatException;

public class PacketCodecFactory {
    private static PacketCodec contract = new PacketCodecV0();

    public static PacketCodec forVersion(byte version) throws PacketFormatException {
        if (version == 0) {
            return contract;
        }

        throw new PacketFormatException(version);
    }
}
