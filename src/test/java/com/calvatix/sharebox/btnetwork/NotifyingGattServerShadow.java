/*
 * Extends Robolectric's GATT server shadow so that notifyCharacteristicChanged passes the device
 * and characteristic to a callback set by the test, which lets a peer receive what the phone
 * sends.
 */
package com.calvatix.sharebox.btnetwork;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.util.function.BiConsumer;

/** Robolectric's GATT server plus delivery of the phone's notifications to a test's box peer. */
@Implements(BluetoothGattServer.class)
public class NotifyingGattServerShadow extends ShadowBluetoothGattServer {
    /**
     * Null means no peer; volatile so a callback set on the test thread is seen by whichever
     * thread notifies.
     */
    static volatile BiConsumer<BluetoothDevice, BluetoothGattCharacteristic> peer;

    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
        // Read once, so the null check and the call use the same callback; returns false when
        // nothing was delivered.
        BiConsumer<BluetoothDevice, BluetoothGattCharacteristic> p = peer;
        if (p != null) {
            p.accept(device, characteristic);
        }
        return p != null;
    }
}
