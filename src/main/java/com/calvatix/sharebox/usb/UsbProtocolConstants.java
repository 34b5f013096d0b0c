/*
 * Constant byte values and the four-byte header length shared by the USB packet code.
 */
package com.calvatix.sharebox.usb;

public class UsbProtocolConstants {
    public static final byte magicFirst = 0x5A;  // 90, 'Z'
    public static final byte magicSecond = 0x43;   // 67, 'C'
    public static final byte reservedFirst = 0;
    public static final byte reservedSecond = 0;
    public static final int headerLength = 4;
}
