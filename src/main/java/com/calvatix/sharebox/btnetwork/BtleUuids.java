/*
 * Holds the fixed UUIDs naming one BLE GATT service, its write and notify characteristics and a
 * descriptor, as constants for other classes to use.
 */
package com.calvatix.sharebox.btnetwork;

import java.util.UUID;

public class BtleUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("4ecdc753-256c-4ac3-863b-0a76d3d36159");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("cd01e2b5-e3f1-4b40-9a20-a256e37a0bc3");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("b2eeec32-9fe7-4554-b661-5c82535a964a");
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("a9bd7031-e262-427e-aac8-d8da649bff6a");
}
