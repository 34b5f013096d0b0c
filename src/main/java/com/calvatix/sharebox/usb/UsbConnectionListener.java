/*
 * Receives USB connection errors; UsbConnectionManager reports each one with code 0.
 */
package com.calvatix.sharebox.usb;

public interface UsbConnectionListener {
    void onUsbConnectionError(int errorCode);
}
