package com.calvatix.sharebox.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.sharebox.protocol.message.RequestCallback;
import com.calvatix.sharebox.protocol.message.ResponseDesc;
import com.calvatix.sharebox.usb.ui.UsbPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.usb.UsbBoxAccessory;

/** Set-up over the USB accessory link: read the box's info, then give it the Wi-Fi to join. */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectionManagerTest {
    private UsbBoxAccessory box;
    private UsbConnectionManager manager;

    @Before
    public void setUp() throws Exception {
        // Robolectric's UsbManager.openAccessory opens this file as the accessory's descriptor.
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        box = new UsbBoxAccessory(new File(dir, "usb-accessory-file"), "SN7", "BOXU0001", "Study box");
        box.start();
        manager = new UsbConnectionManager(code -> {
        });
        assertTrue(manager.connect(null, (byte) 0));
    }

    @After
    public void tearDown() {
        manager.close();
        box.stop();
    }

    private <T> Object[] send(String uri, Object payload, Type type) throws Exception {
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        manager.sendRequest(uri, null, payload, new RequestCallback<T>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(ResponseDesc desc, T retObj) {
                result.complete(new Object[]{desc, retObj});
            }
        }, type);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void readsBoxInfoThenSetsUpWlan() throws Exception {
        Object[] info = send("jcbox://manager/v1/admin/getSimpleInfo", null, UsbPermissionActivity.BoxInfo.class);
        assertEquals(0, ((ResponseDesc) info[0]).code);
        assertEquals("Study box", ((UsbPermissionActivity.BoxInfo) info[1]).boxName);
        assertEquals("BOXU0001", ((UsbPermissionActivity.BoxInfo) info[1]).boxCode);

        Map<String, String> wlan = new HashMap<>();
        wlan.put("ssid", "HomeNet");
        wlan.put("password", "secret-pw");
        Object[] setup = send("jcbox://manager/v1/admin/setupWlan", wlan, Void.class);
        assertEquals(0, ((ResponseDesc) setup[0]).code);
        assertEquals("HomeNet", box.getSsid());
        assertEquals("secret-pw", box.getPassword());
    }
}
