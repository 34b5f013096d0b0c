/*
 * Robolectric tests of the app-update flow. Each test publishes a client version on the cloud from
 * AccountTestSupport.cloud(), opens a screen, and waits for the update dialog that ShadowDialog
 * reports. The optional-update test follows the offer through the bound DownLoadService to the
 * install intent and the APK file in the cache. The others check that a forced dialog on
 * HomeActivity ignores Back, that a four-part version name is shown, and that creating the service
 * with an empty download URL does not throw. Tests run in name order because of the class
 * annotation.
 */
package com.calvatix.sharebox.update;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.settings.AboutUsActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.update.manager.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;

/** The app offers a newer version from the cloud; optional ones download the APK in a progress dialog, forced ones can't be dismissed. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // JCDirectoryUtil keeps the first test's data dir, which FileProvider must know
public class UpdateManagerTest {

    /**
     * Waits for a dialog that holds R.id.button_update, so another dialog without that button does
     * not end the wait.
     */
    private static Dialog updateDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_update) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Retrofit answers on the main thread, as on a phone (it looks for Dalvik). */
    private static void onDevice() {
        String vm = System.getProperty("java.vm.name");
        // Retrofit checks the platform when a Builder is created, so java.vm.name must read Dalvik
        // at that moment.
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        // Restored right away so that nothing else reading java.vm.name sees Dalvik.
        System.setProperty("java.vm.name", vm);
    }

    @Test
    public void downloadsOptionalUpdateAndInstalls() throws Exception {
        onDevice();
        byte[] apk = new byte[200_000];
        // The bytes only need a known length and content, because the last assertion compares the
        // cached file with them byte for byte.
        Arrays.fill(apk, (byte) 7);
        // Version name 3.4.07 and code 30407; the name reappears in the cached file name checked
        // at the end.
        AccountTestSupport.cloud().setVersion(CloudStandIn.APP_CLIENT, "3.4.07", 30407, UpdateManager.UPDATE_TYPE_OPTIONAL, "faster", apk);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class);
        // Robolectric has no real service binding, so the binder of a built but not yet created
        // DownLoadService is registered for the intent the activity binds with.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(about, DownLoadService.class), new ComponentName(about, DownLoadService.class), service.get().onBind(null));
        // Makes canRequestPackageInstalls() return true for this package manager.
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);

        click(about, R.id.aboutus_update);
        Dialog offer = updateDialog();
        // The optional offer can be cancelled, unlike the forced one below.
        assertTrue(shadowOf(offer).isCancelable());
        Screens.tap(offer.findViewById(R.id.button_update));
        service.create(); // the system creates the bound service, which starts the download

        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.size_text) != null); // the download dialog shows progress
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in install[0] and the short-circuit stops later polls from overwriting it.
        waitFor(() -> install[0] != null || (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file name is "jcandroid-" plus the version name: "3.4.07" gives
        // jcandroid-3.4.07.apk.
        assertArrayEquals(apk, Files.readAllBytes(new File(JCDirectoryUtil.getCacheDir(), "jcandroid-3.4.07.apk").toPath()));
    }

    @Test
    public void forcedUpdateOnStartCannotBeDismissed() throws Exception {
        // Nothing is clicked in this test: the dialog is expected to appear while HomeActivity is
        // set up with a signed-in user.
        AccountTestSupport.signIn("13900000941", null);
        AccountTestSupport.cloud().setVersion(CloudStandIn.APP_CLIENT, "3.5.0", 30500, UpdateManager.UPDATE_TYPE_FORCED, "must", new byte[10]);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog forced = updateDialog();
        assertFalse(shadowOf(forced).isCancelable());
        // Dialog.onBackPressed cancels only a cancelable dialog, so this one must still be
        // showing.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        // The title text ends with the offered version name.
        assertTrue(((TextView) forced.findViewById(R.id.tv_updateapp)).getText().toString().endsWith("3.5.0"));
    }

    @Test
    public void offersVersionWithOneMorePart() throws Exception {
        // The name has four dot-separated parts, against three in the other tests, and code 30407;
        // the dialog is expected to show this exact name.
        AccountTestSupport.cloud().setVersion(CloudStandIn.APP_CLIENT, "3.4.06.1", 30407, UpdateManager.UPDATE_TYPE_OPTIONAL, "fix", new byte[10]);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(about, R.id.aboutus_update);
        assertTrue(((TextView) updateDialog().findViewById(R.id.tv_updateapp)).getText().toString().endsWith("3.4.06.1"));
    }

    @Test
    public void serviceCreatedWithoutApkUrlDoesNotCrash() {
        // The test passes as long as create() throws nothing with an empty URL.
        MyApplication.getInstance().setDownloadApkUrl("");
        Robolectric.buildService(DownLoadService.class).create();
    }
}
