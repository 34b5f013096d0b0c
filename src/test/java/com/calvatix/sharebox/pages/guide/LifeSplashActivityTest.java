/*
 * Starts LifeSplashActivity with a launcher intent aimed at the SplashActivityAlias component and
 * follows where the app goes next. When the splash hands off to PermissionActivity, the test
 * builds that screen itself from the recorded intent, taps through its dialogs and answers the
 * system prompt by calling onRequestPermissionsResult directly. JCConfig flags skip the first-run
 * flow or the first permission dialog, and permissions granted on the shadow application make the
 * permission screen unnecessary. The main looper is then idled for two seconds so delayed steps
 * run before the intro pager or the LoginActivity intent is checked.
 */
package com.calvatix.sharebox.pages.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvatix.framwork.config.JCConfig;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.LoginActivity;
import com.calvatix.sharebox.permission.PermissionActivity;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.views.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** F1: start from the launcher alias: privacy/permission dialogs, intro slides, login for a signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class LifeSplashActivityTest {

    /**
     * The permission group the splash asks for; the tests grant it on the shadow application, or
     * not, to choose whether the permission screen appears.
     */
    private static final String[] PERMISSIONS = PermissionConstants.PermissionGroup.PERMISSIONS;

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("com.calvatix.sharebox", "com.calvatix.sharebox.SplashActivityAlias"));
        return intent;
    }

    private LifeSplashActivity launch() {
        ActivityController<LifeSplashActivity> controller =
                Robolectric.buildActivity(LifeSplashActivity.class, launcherIntent());
        // setup() runs create, start and resume, so any activity the splash starts is already
        // recorded when this returns.
        return controller.setup().get();
    }

    /** The splash hands its permission request to PermissionActivity; returns that screen. */
    private PermissionActivity openPermissionScreen(LifeSplashActivity splash) {
        // Robolectric only records started activities; nothing launches them, so the screen is
        // built here from the recorded intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
    }

    private static void clickLatestDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Screens.tap(dialog.findViewById(viewId));
    }

    private static void answerSystemPrompt(PermissionActivity screen, int result) {
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // One result per requested permission, all set to the same value.
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        screen.onRequestPermissionsResult(100, asked, results);
    }

    @Test
    public void firstRunShowsPrivacyAndPermissionDialogsThenThreeIntroSlides() {
        LifeSplashActivity splash = launch();
        PermissionActivity screen = openPermissionScreen(splash);

        // privacy terms first, then the phone-state/storage statement, then the system prompt
        clickLatestDialog(R.id.tv_confirm);
        // The second confirm dismisses the phone-state and storage statement, after which the
        // screen raises the system prompt.
        clickLatestDialog(R.id.tv_confirm);
        // Granted on the shadow application as well, so any later permission check against the
        // application agrees with the granted results.
        shadowOf(app).grantPermissions(PERMISSIONS);
        answerSystemPrompt(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(screen.isFinishing());

        // Two seconds of looper time let the splash's delayed steps run; only then is the
        // three-slide intro pager visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager pager = splash.findViewById(R.id.vp_splush);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void signedOutUserLandsOnLogin() {
        // Marking the app as already run skips the intro slides; with the permissions granted, the
        // splash goes straight to login and finishes.
        JCConfig.getInstance().saveBoolean(JCConfig.KEY_SP_IS_RUN_FIRST, false);
        shadowOf(app).grantPermissions(PERMISSIONS);

        LifeSplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rejectedPermissionShowsConfirmDialogAndStillGoesOn() {
        JCConfig.getInstance().saveBoolean(JCConfig.KEY_SP_IS_RUN_FIRST, false);
        // With the first dialog flag off, the privacy dialog is skipped, so one confirm tap
        // reaches the system prompt here instead of two.
        JCConfig.getInstance().saveBoolean(PermissionActivity.KEY_FIRSTDIALOG, false);

        LifeSplashActivity splash = launch();
        PermissionActivity screen = openPermissionScreen(splash);
        clickLatestDialog(R.id.tv_confirm);
        answerSystemPrompt(screen, PackageManager.PERMISSION_DENIED);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        // The positive button is found by its label text, since this dialog is matched by what it
        // shows.
        View positive = findText(dialog.getWindow().getDecorView(),
                app.getString(R.string.permission_confirm));
        assertNotNull(positive);
        Screens.tap(positive);

        // After the rejection is acknowledged the splash still moves on to LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void interruptedPermissionRequestCountsAsRejected() {
        JCConfig.getInstance().saveBoolean(JCConfig.KEY_SP_IS_RUN_FIRST, false);
        JCConfig.getInstance().saveBoolean(PermissionActivity.KEY_FIRSTDIALOG, false);

        PermissionActivity screen = openPermissionScreen(launch());
        clickLatestDialog(R.id.tv_confirm);
        // the system cut the prompt short: empty permissions and results
        screen.onRequestPermissionsResult(100, new String[0], new int[0]);

        // An empty answer is handled like a rejection, so the same ConfirmDialog appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void cancellingThePermissionDialogWithoutACallbackClosesIt() {
        JCConfig.getInstance().saveBoolean(PermissionActivity.KEY_FIRSTDIALOG, false);
        // Called with a null callback; tapping the dialog's cancel button must finish the screen
        // without needing one.
        PermissionActivity.request(app, new String[]{Manifest.permission.CAMERA}, null);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        Screens.tapInDialog("取消");

        assertTrue(screen.isFinishing());
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text equals the given
     * string exactly, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
