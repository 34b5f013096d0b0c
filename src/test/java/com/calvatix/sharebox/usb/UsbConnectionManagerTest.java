/*
 * A Robolectric test of setting up a box over USB. A UsbBoxAccessory backed by a file is started,
 * and the test checks that the manifest's accessory filter matches a UsbAccessory with serial SN7.
 * UsbPermissionActivity is then launched with the attach intent, resolved to that handler. The
 * test waits for the box's name to appear, types a Wi-Fi password and confirms. It then checks
 * that the accessory received that password and the SSID BoxLAN; the accessory is stopped in
 * finally even when an assertion fails.
 */
package com.calvatix.sharebox.usb;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.hardware.usb.AccessoryFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.usb.ui.UsbPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

import standin.usb.UsbBoxAccessory;

/** A box plugged in over USB opens the set-up screen, which reads the box's name and gives it the phone's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectionManagerTest {

    @Test
    public void pluggedInBoxIsGivenThePhonesWifi() throws Exception {
        // Robolectric's UsbManager.openAccessory opens this file as the accessory's descriptor.
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        // Its serial SN7 is the one given to the UsbAccessory below.
        UsbBoxAccessory box = new UsbBoxAccessory(new File(dir, "usb-accessory-file"), "SN7", "BOXU0001", "Study box");
        box.start();
        try {
            BoxTestSupport.onWifi();
            // The system hands an attached accessory to the activity whose accessory filter matches it.
            UsbAccessory accessory = new UsbAccessory("Box maker", "Box", null, "1.0", null, "SN7");
            Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // Takes the first activity that resolves the attach intent, with its meta-data; get(0)
            // throws if no activity declares it.
            ActivityInfo handler = pm.queryIntentActivities(attached, PackageManager.GET_META_DATA).get(0).activityInfo;
            XmlResourceParser filter = handler.loadXmlMetaData(pm, UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            boolean accepted = false;
            // Reads the filter XML to the end; the results are ORed, so one matching usb-accessory
            // entry is enough.
            while (filter.next() != XmlPullParser.END_DOCUMENT) {
                // The START_TAG check keeps the closing usb-accessory tag from being read as
                // another filter.
                accepted |= "usb-accessory".equals(filter.getName()) && filter.getEventType() == XmlPullParser.START_TAG
                        && AccessoryFilter.read(filter).matches(accessory);
            }
            assertTrue(accepted);
            // setClassName points the intent at the resolved handler, as the system delivers it.
            UsbPermissionActivity setup = Robolectric.buildActivity(UsbPermissionActivity.class,
                    attached.setClassName(handler.packageName, handler.name)).setup().get();

            TextView name = setup.findViewById(R.id.atv_name);
            // The name appears only after the activity has talked to the accessory, so the looper
            // is pumped for up to 10 000.
            pumpUntil(() -> "Study box".contentEquals(name.getText()), 10_000);
            ((TextView) setup.findViewById(R.id.aet_wifi_password)).setText("secret-pw");
            Screens.tap(setup.findViewById(R.id.atv_confirm));
            // The password is awaited on the accessory's side, not in the UI.
            pumpUntil(() -> "secret-pw".equals(box.getPassword()), 10_000);
            assertEquals("BoxLAN", box.getSsid());
        } finally {
            box.stop();
        }
    }
}
