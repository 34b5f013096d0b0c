/*
 * Turns a descriptor and a body into one packet's bytes for a protocol version.
 */
package com.calvatix.sharebox.usb;

import com.calvatix.sharebox.protocol.error.PacketFormatException;

public abstract class PacketCodec {
    public abstract byte[] encode(Object desc, Object body) throws PacketFormatException;
    public abstract int getVersion();
}
