package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.box.PhonePhotos;
import com.calvatix.sharebox.widgets.SwitchButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * On the settings page: mobile-data transfers (auto backup). In a class of its own: the task manager it
 * starts keeps its network receiver on this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDataSettingTest {

    @Test
    public void mobileDataSwitchIsKeptAndLetsTheBackupRunOnMobileData() throws Exception {
        BoxTestSupport.connected();
        PhonePhotos.cameraPhoto("IMG_0403.jpg");
        Robolectric.buildActivity(HomeActivity.class).setup();   // home starts the backup on the switches' events
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UserSettingActivity settings = UserSettingActivityTest.open();
        click(settings, R.id.switch_button_auto_backup);   // automatic backup on; mobile data not allowed yet
        assertTrue(MyApplication.getInstance().checkCannotTransport());

        click(settings, R.id.switch_button_cell_phone_data);
        assertTrue(((SwitchButton) UserSettingActivityTest.open().findViewById(R.id.switch_button_cell_phone_data)).isChecked());
        File onBox = BoxTestSupport.boxFile("/file/相册/IMG_0403.jpg");
        BoxTestSupport.pumpUntil(onBox::isFile, 20_000);
    }
}
