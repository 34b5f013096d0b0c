package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.lastToast;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.c.AppInitializer;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.box.PhonePhotos;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.widgets.SwitchButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs P1.12, P2.1, P2.2 on the settings page: log out (also forced by the cloud), mobile-data transfers (auto backup), image cache. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private static UserSettingActivity open() {
        AppInitializer.getInstance().init(MyApplication.getInstance()); // as the splash does at start
        return Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        AccountTestSupport.signIn("13900000401", null);
        UserSettingActivity settings = open();
        click(settings, R.id.rl_logout);
        next(settings, LoginActivity.class);
        assertFalse(JCDbManager.getInstance().isLogin());
    }

    @Test
    public void revokedTokenLogsOutToLogin() throws Exception {
        AccountTestSupport.signIn("13900000402", null);
        AccountTestSupport.cloud().revokeTokens("13900000402");
        UserEditNickNameActivity screen = Robolectric.buildActivity(UserEditNickNameActivity.class).setup().get();
        type(screen, R.id.et_name, "Neo2024");
        click(screen, R.id.tv_done);
        next(screen, LoginActivity.class);
        assertFalse(JCDbManager.getInstance().isLogin());
    }

    @Test
    public void mobileDataSwitchIsKeptAndLetsTheBackupRunOnMobileData() throws Exception {
        BoxTestSupport.connected();
        PhonePhotos.cameraPhoto("IMG_0403.jpg");
        Robolectric.buildActivity(HomeActivity.class).setup();   // home starts the backup on the switches' events
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UserSettingActivity settings = open();
        click(settings, R.id.switch_button_auto_backup);   // automatic backup on; mobile data not allowed yet
        assertTrue(MyApplication.getInstance().checkCannotTransport());

        click(settings, R.id.switch_button_cell_phone_data);
        assertTrue(((SwitchButton) open().findViewById(R.id.switch_button_cell_phone_data)).isChecked());
        File onBox = BoxTestSupport.boxFile("/file/相册备份/IMG_0403.jpg");
        BoxTestSupport.pumpUntil(onBox::isFile, 20_000);
    }

    @Test
    public void imageCacheIsShownAndCleared() throws Exception {
        File cached = new File(JCDirectoryUtil.getImageCacheDir(), "thumb.jpg");
        Files.write(cached.toPath(), new byte[2048]);
        UserSettingActivity settings = open();
        TextView title = settings.findViewById(R.id.tv_cache_title);
        waitFor(() -> title.getText().toString().contains("2"));

        click(settings, R.id.rl_cache_manage);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        waitFor(() -> settings.getString(R.string.user_setting_cache_clear_success).equals(lastToast()));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.user_setting_cache_manage), title.getText().toString());
    }
}
