/*
 * Drives the singleton Bluetooth client through a box's set-up handshake inside Robolectric. A
 * BleBoxPeer's writes become write requests on the client's GATT server through the notifying
 * shadow, and the server's notifications are routed back to the peer, so the two exchange messages
 * both ways. The first test waits for the READY status and checks the box info that was read; the
 * second feeds the client replies that are not messages.
 */
package com.calvatix.sharebox.btnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.btle.BleBoxPeer;

/** Wi-Fi set-up over BLE: the phone's GATT server greets a box and reads its info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotifyingGattServerShadow.class)
public class JcBluetoothClientTest {

    @Test
    public void greetsBoxAndReadsItsInfo() throws Exception {
        JCDbManager.getInstance().insertOrUpdateLoginUser(BoxTestSupport.jwt(BoxTestSupport.USER_ID, BoxTestSupport.PHONE),
                System.currentTimeMillis());
        // Marks the shadow adapter enabled before start(), so the client sees Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JcBluetoothClient client = JcBluetoothClient.getInstance();
        CompletableFuture<JcBtleDevice> ready = new CompletableFuture<>();
        // Registered before start() so every status change reaches the future; an error completes
        // it exceptionally, making ready.get() fail at once rather than after the ten-second
        // timeout.
        client.addListener(new JcBluetoothClient.ConnectionListener() {
            @Override
            public void onConnectionStatusChanged(JcBtleDevice device, int status) {
                if (status == STATE_READY) {
                    ready.complete(device);
                }
            }

            @Override
            public void onBluetoothError(int errorCode) {
                ready.completeExceptionally(new AssertionError("bluetooth error " + errorCode));
            }
        });
        client.start();

        // The server is a private field of the client, so it is read by reflection; its shadow is
        // the NotifyingGattServerShadow named in @Config.
        BluetoothGattServer server = ReflectionHelpers.getField(client, "gattServer");
        NotifyingGattServerShadow shadow = Shadow.extract(server);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Each value the box writes to a characteristic uuid arrives at the server as a write
        // request from this device, with request id 0, offset 0, no prepared write and no response
        // needed.
        BleBoxPeer box = new BleBoxPeer((uuid, value) -> shadow.notifyOnCharacteristicWriteRequest(device, 0,
                server.getService(BtleUuids.SERVICE_UUID).getCharacteristic(uuid), false, false, 0, value),
                "SN5", "BOXB0001", "Hall box");
        // Static hook: every notification sent by any shadowed server goes to this box until
        // another test replaces it.
        NotifyingGattServerShadow.peer = (d, characteristic) -> box.onNotification(characteristic.getUuid(), characteristic.getValue());

        // The device is reported connected first, then the box sends HELLO; the client answers and
        // reads the box info over the same channel.
        shadow.notifyConnection(device);
        box.sayHello();

        // Blocks until READY for at most 10 seconds; a timeout throws TimeoutException and fails
        // the test.
        JcBtleDevice info = ready.get(10, TimeUnit.SECONDS);
        assertTrue(box.isHelloAnswered());
        assertEquals("Hall box", info.boxName);
        assertEquals("BOXB0001", info.getBoxCode());
        assertEquals("SN5", info.boxSn);
    }

    @Test
    public void skipsAReplyThatIsNoMessage() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56");
        // Passes as long as neither call throws; nothing else is asserted.
        JcBluetoothClient.getInstance().onMessageAssembled(device, "");
        JcBluetoothClient.getInstance().onMessageAssembled(device, "busy");
    }
}
