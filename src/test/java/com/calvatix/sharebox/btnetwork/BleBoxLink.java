package com.calvatix.sharebox.btnetwork;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.btle.BleBoxPeer;

/** A BLE box stand-in reaching the phone's running GATT server (as JcBluetoothClientTest joins them); needs NotifyingGattServerShadow. */
public final class BleBoxLink {

    private BleBoxLink() {
    }

    /** Waits until the screen listens to the Bluetooth client and its GATT server runs. */
    public static void listening(JcBluetoothClient.ConnectionListener screen) throws Exception {
        JcBluetoothClient client = JcBluetoothClient.getInstance();
        List<?> listeners = ReflectionHelpers.getField(client, "listeners");
        pumpUntil(() -> listeners.contains(screen) && ReflectionHelpers.<Boolean>getField(client, "serverStarted"), 10_000);
    }

    /** The box connects, says HELLO and is ready once the app has read its info. */
    public static BleBoxPeer connect(String address, String sn, String code, String name) throws Exception {
        JcBluetoothClient client = JcBluetoothClient.getInstance();
        BluetoothGattServer server = ReflectionHelpers.getField(client, "gattServer");
        NotifyingGattServerShadow shadow = Shadow.extract(server);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BleBoxPeer box = new BleBoxPeer((uuid, value) -> shadow.notifyOnCharacteristicWriteRequest(device, 0,
                server.getService(BtleUuids.SERVICE_UUID).getCharacteristic(uuid), false, false, 0, value), sn, code, name);
        NotifyingGattServerShadow.peer = (d, characteristic) -> box.onNotification(characteristic.getUuid(), characteristic.getValue());
        shadow.notifyConnection(device);
        box.sayHello();
        Map<BluetoothDevice, JcBtleDevice> devices = ReflectionHelpers.getField(client, "connectedDevices");
        pumpUntil(() -> devices.get(device) != null && devices.get(device).extraFlags == JcBluetoothClient.ConnectionListener.STATE_READY, 10_000);
        return box;
    }
}
