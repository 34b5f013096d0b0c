/*
 * Exercises the setup of a new box that still needs a network, by three routes: BLE discovery on
 * the search page, a scanned setup QR code, and a USB accessory link. setUp puts the phone on
 * Wi-Fi, starts discovery, grants location, enables Bluetooth and points the app's box-activation
 * WebSocket at the cloud test server. Every activity opened through start is recorded so tearDown
 * can pause, stop and destroy it. BLE tests check the Wi-Fi name and password a connected box peer
 * received. USB tests check name display, permission handling, refusals and repeated attach
 * intents.
 */
package com.calvatix.sharebox.pages.box.add;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.BleBoxLink;
import com.calvatix.sharebox.btnetwork.JcBluetoothClient;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.btnetwork.NotifyingGattServerShadow;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.ScanActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.guide.DisposeNetworkActivity;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.protocol.message.RequestCallback;
import com.calvatix.sharebox.protocol.message.ResponseDesc;
import com.calvatix.sharebox.usb.UsbConnectionManager;
import com.calvatix.sharebox.usb.ui.UsbPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import standin.btle.BleBoxPeer;
import standin.cloud.CloudStandIn;
import standin.usb.UsbBoxAccessory;

/** A new box found over BLE, given the phone's Wi-Fi over BLE (then online through the cloud) or USB, set up from its QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotifyingGattServerShadow.class)
public class BoxWifiSetupTest {
    /**
     * Holds the controllers of every activity opened through start, in order; tearDown walks this
     * list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BoxTestSupport.onWifi();   // the phone is on Wi-Fi "BoxLAN"
        JcDiscoveryManager.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.PermissionGroups.LOCATION_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This property is set before any page is built, so the activation socket the app opens
        // goes to the cloud test server of the logged-in user.
        System.setProperty("jc.host.ws", CloudUser.cloud().wsUrl());   // the cloud stand-in's box-activation WebSocket
    }

    @After
    public void tearDown() {
        // Destroying each screen takes it off the shared Bluetooth client, so one test's pages are
        // not still listening in the next; closedBluetoothScreenLeavesTheClient checks this for a
        // single screen.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();   // leaves the Bluetooth client's listeners
        }
    }

    /**
     * Builds and sets up the activity with the given intent, which may be null, and records its
     * controller for tearDown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Reads the intent the page started last, asserts that it targets BoxBindActivity, and returns
     * the box entity passed in its UserBoxEntity extra.
     */
    private static UserBoxEntity bindPageBox(Activity from) {
        Intent bind = shadowOf(from).getNextStartedActivity();
        assertEquals(BoxBindActivity.class.getName(), bind.getComponent().getClassName());
        return (UserBoxEntity) bind.getSerializableExtra("UserBoxEntity");
    }

    private static void sendWifi(BoxSettingNetActivity page) throws Exception {
        ((EditText) page.findViewById(R.id.aet_wifi_password)).setText("secret-pw");
        // The tap sends the password typed above along with the phone's Wi-Fi, which setUp named
        // "BoxLAN".
        Screens.tap(page.findViewById(R.id.atv_bind_admin));
        pumpUntil(page::isFinishing, 20_000);   // the box reported its LAN address: on to binding
    }

    @Test
    public void findsABoxByBluetoothAndOpensItsWifiSetup() throws Exception {
        BoxSearchActivity page = start(BoxSearchActivity.class, null);
        // The page is attached to BleBoxLink before the box connects; every BLE test here keeps
        // that order.
        BleBoxLink.listening(page);
        // The arguments are address, serial, box code and name; the code is what the next page
        // must carry.
        BleBoxLink.connect("00:11:22:33:44:01", "SN0101", "BOXB0101", "客厅盒子");
        RecyclerView list = page.findViewById(R.id.rv_list);
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 15_000);
        Screens.tap(Screens.laidOut(list).getChildAt(0));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BoxSettingNetActivity.class.getName(), next.getComponent().getClassName());
        // The found device is handed to the Wi-Fi page as a Parcelable JcBtleDevice extra that
        // carries its box code.
        assertEquals("BOXB0101", ((JcBtleDevice) next.getParcelableExtra("JcBtleDevice")).getBoxCode());
    }

    @Test
    public void givesTheFoundBoxWifiOverBluetooth() throws Exception {
        // Logging in returns the cloud test server, which is kept so the activation events it sent
        // can be read at the end.
        CloudStandIn cloud = CloudUser.login("13700000096");   // a signed-in user waits on the cloud for the box
        JcBtleDevice found = new JcBtleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02"));
        // The fields are set directly, and the address matches the peer connected below.
        found.boxSn = "SN0102";   // as the search hands it on
        found.boxCode = "BOXB0102";
        found.boxName = "书房盒子";
        BoxSettingNetActivity page = start(BoxSettingNetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoxSettingNetActivity.class).putExtra("JcBtleDevice", found));
        BleBoxLink.listening(page);
        BleBoxPeer box = BleBoxLink.connect("00:11:22:33:44:02", "SN0102", "BOXB0102", "书房盒子");
        sendWifi(page);
        // The SSID comes from the phone's current network set in setUp; the password comes from
        // the text field.
        assertEquals("BoxLAN", box.getSsid());
        assertEquals("secret-pw", box.getPassword());
        assertEquals("BOXB0102", bindPageBox(page).getCode());
        // the box joined the network and told the cloud, which told the waiting phone
        assertEquals("BOXB0102", cloud.activeEvents().get(0).get("boxCode").getAsString());
    }

    @Test
    public void scannedSetupCodeFindsThatBoxAndGivesItWifi() throws Exception {
        // The keys s, n and c hold the serial, name and box code, the same values the peer
        // connected below uses.
        String json = "{\"s\":\"SN0106\",\"n\":\"客厅盒子\",\"c\":\"BOXB0106\"}";
        ScanActivity scan = start(ScanActivity.class, null);
        ((ZBarView) scan.findViewById(R.id.zbarview)).onScanResult(JCHost.URL_SETUP_BOX_NET + "?params="
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // The scan page starts BoxSettingNetActivity with the decoded details, and that intent is
        // replayed into a recorded controller.
        BoxSettingNetActivity page = start(BoxSettingNetActivity.class, shadowOf(scan).getNextStartedActivity());
        // The search image has a drawable before any box has connected.
        assertNotNull(((ImageView) page.findViewById(R.id.aiv_search)).getDrawable());   // the search image turns while the box is looked for
        BleBoxLink.listening(page);
        BleBoxPeer box = BleBoxLink.connect("00:11:22:33:44:06", "SN0106", "BOXB0106", "客厅盒子");
        pumpUntil(() -> page.findViewById(R.id.cl_search).getVisibility() == View.GONE, 10_000);   // the scanned box is near
        assertFalse(page.findViewById(R.id.aiv_search).isShown());   // the search image went with the search
        sendWifi(page);
        assertEquals("BoxLAN", box.getSsid());
        assertEquals("BOXB0106", bindPageBox(page).getCode());
    }

    @Test
    public void givesTheBoxWifiOverUsb() throws Exception {
        // Robolectric's UsbManager.openAccessory opens this file as the accessory's descriptor.
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        // The accessory serves its side of the link over this file, with serial SN7, code BOXU0001
        // and name "Study box". The start call runs it, and stop in the finally block ends it even
        // when an assertion fails.
        UsbBoxAccessory box = new UsbBoxAccessory(new File(dir, "usb-accessory-file"), "SN7", "BOXU0001", "Study box");
        box.start();
        try {
            // The serial SN7 matches the accessory that serves the file above.
            UsbAccessory accessory = new UsbAccessory("calvatix", "box", "box", "1", "", "SN7");
            UsbPermissionActivity page = start(UsbPermissionActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                    .setClass(RuntimeEnvironment.getApplication(), UsbPermissionActivity.class).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
            TextView name = page.findViewById(R.id.atv_name);
            // The name shows only after the app has read the box's details over the USB link.
            pumpUntil(() -> "Study box".contentEquals(name.getText()), 15_000);
            ((EditText) page.findViewById(R.id.aet_wifi_password)).setText("secret-pw");
            Screens.tap(page.findViewById(R.id.atv_confirm));
            // Success is awaited as a showing dialog that holds the text 重新配置; by then the box has
            // stored the Wi-Fi details checked next.
            pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新配置") != null, 15_000);
            assertEquals("BoxLAN", box.getSsid());
            assertEquals("secret-pw", box.getPassword());
        } finally {
            box.stop();
        }
    }

    /**
     * Builds the attach intent aimed at UsbPermissionActivity, with the accessory as its extra.
     */
    private static Intent usbAttached(UsbAccessory accessory) {
        return new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                .setClass(RuntimeEnvironment.getApplication(), UsbPermissionActivity.class).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
    }

    @Test
    public void connectsOverUsbOnceThePermissionIsGranted() throws Exception {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        UsbBoxAccessory box = new UsbBoxAccessory(new File(dir, "usb-accessory-file"), "SN7", "BOXU0001", "Study box");
        box.start();
        try {
            UsbAccessory accessory = new UsbAccessory("calvatix", "box", "box", "1", "", "SN7");
            // With the permission extra, the page starts out waiting for the user's permission,
            // which usbConfirmWaitsForTheLink also relies on.
            UsbPermissionActivity page = start(UsbPermissionActivity.class, usbAttached(accessory).putExtra("permission", true));
            // the user allows the box in the system's prompt
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).grantPermission(accessory);
            // The shadow grant comes before this broadcast. The broadcast carries the app's own
            // permission action, the accessory and the granted flag.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calvatix.action.usb.permission")
                    .putExtra(UsbManager.EXTRA_ACCESSORY, accessory).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            TextView name = page.findViewById(R.id.atv_name);
            pumpUntil(() -> "Study box".contentEquals(name.getText()), 15_000);
        } finally {
            box.stop();
        }
    }

    @Test
    public void usbConfirmWaitsForTheLink() {
        UsbAccessory accessory = new UsbAccessory("calvatix", "box", "box", "1", "", "SN7");
        // No accessory serves a link in this test, so the page never gets one.
        UsbPermissionActivity page = start(UsbPermissionActivity.class, usbAttached(accessory).putExtra("permission", true));
        Screens.tap(page.findViewById(R.id.atv_confirm));   // still waiting for the user's permission
        // While the link is missing, confirming shows no progress dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void usbBoxRefusingTheWifiClearsTheProgress() throws Exception {
        UsbAccessory accessory = new UsbAccessory("calvatix", "box", "box", "1", "", "SN7");
        UsbPermissionActivity page = start(UsbPermissionActivity.class, usbAttached(accessory).putExtra("permission", true));
        // usbConnector is replaced by reflection with a manager whose sendRequest answers from a
        // new thread with code 1 and no data, so the page's refusal path runs off the main thread.
        ReflectionHelpers.setField(page, "usbConnector", new UsbConnectionManager(page) {
            @Override
            public <T> void sendRequest(String uri, String session, Object payload, RequestCallback<T> callback, Type respType) {
                ResponseDesc refused = new ResponseDesc();
                refused.code = 1;   // the box's worker thread answers with a non-zero code
                new Thread(() -> callback.onResult(refused, null)).start();
            }
        });
        Screens.tap(page.findViewById(R.id.atv_confirm));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog the tap opened must be dismissed after the refusal; if it stays, the
        // wait fails after 5 seconds.
        pumpUntil(() -> !progress.isShowing(), 5_000);
    }

    @Test
    public void newUsbIntentIsTheOneUsed() throws Exception {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        UsbBoxAccessory box = new UsbBoxAccessory(new File(dir, "usb-accessory-file"), "SN7", "BOXU0001", "Study box");
        box.start();
        try {
            UsbAccessory accessory = new UsbAccessory("calvatix", "box", "box", "1", "", "SN7");
            ActivityController<UsbPermissionActivity> c = Robolectric.buildActivity(UsbPermissionActivity.class,
                    usbAttached(accessory).putExtra("permission", true)).setup();
            screens.add(c);
            // The second intent lacks the permission extra, so the name showing proves the page
            // used this newer intent and not the one it was built with.
            c.newIntent(usbAttached(accessory));   // the box attached again, permission already held
            TextView name = c.get().findViewById(R.id.atv_name);
            pumpUntil(() -> "Study box".contentEquals(name.getText()), 15_000);
        } finally {
            box.stop();
        }
    }

    @Test
    public void closedBluetoothScreenLeavesTheClient() {
        ActivityController<DisposeNetworkActivity> c = Robolectric.buildActivity(DisposeNetworkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisposeNetworkActivity.class).putExtra("enterWay", 2)).setup();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);   // the user turns Bluetooth off
        c.pause().stop().destroy();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);    // and on again later
        // After destroy, a state-change broadcast is sent and the main looper is idled, so any
        // receiver still registered runs before the listener check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // listeners is read by reflection from the singleton client, and the destroyed activity
        // must not be in it.
        List<?> listeners = ReflectionHelpers.getField(JcBluetoothClient.getInstance(), "listeners");
        assertFalse(listeners.contains(c.get()));
    }
}
