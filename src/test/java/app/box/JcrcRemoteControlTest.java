package app.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.calvatix.framwork.box.BoxTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.tvbox.TvBoxStandIn;

/** The phone as a TV remote — after picking the TV box, a key press reaches it over UDP. */
@RunWith(RobolectricTestRunner.class)
public class JcrcRemoteControlTest {
    private TvBoxStandIn tv;

    /**
     * Stops tv after each test; the null check covers a test that failed before tv was built.
     */
    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
    }

    @Test
    public void volumeKeyReachesTheTvBox() throws Exception {
        tv = new TvBoxStandIn("127.0.0.1", 0, "TV0001", "SNTV0001");
        tv.start();
        // Set after start() so the property carries the port tv actually listens on.
        System.setProperty("jcrc.udp.port", String.valueOf(tv.getPort()));
        BoxTestSupport.onWifi();
        Activity activity = Robolectric.setupActivity(Activity.class);
        JcrcManager manager = JcrcManager.getInstance();

        manager.changeBoxToConnect(activity, "TV0001", "127.0.0.1", "SNTV0001", "TV", "");
        BoxTestSupport.pumpUntil(manager::isConnect, 15_000);
        int before = tv.getVolume();
        manager.remoteControlForJcrc(activity, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN, "main_control");
        BoxTestSupport.pumpUntil(() -> tv.getKeys().contains(KeyEvent.KEYCODE_VOLUME_UP), 10_000);

        assertEquals(before + 1, tv.getVolume());
        assertTrue(tv.getReceivedUris().contains("jcrc://android/v1/keycode/keyevent"));
    }
}
