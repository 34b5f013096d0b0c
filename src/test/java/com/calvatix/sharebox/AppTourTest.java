/*
 * Walks the app from launcher to home screen against CloudStandIn and saves a picture of each
 * step. tour builds the splash from the launcher alias, confirms two permission dialogs, grants
 * permissions, pages through three intro slides and taps every active next button. It then logs in
 * with a phone number and the SMS code the cloud issued, and lands on HomeActivity. shot draws the
 * activity, plus the latest dialog when that activity owns it, into a numbered PNG; all calls
 * share the shots counter.
 */
package com.calvatix.sharebox;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.guide.LifeSplashActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.pages.user.LoginActivity;
import com.calvatix.sharebox.permission.PermissionActivity;
import com.calvatix.sharebox.permission.PermissionConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;

/**
 * README's start command: boots the app from its launcher on the cloud stand-in, goes through the first-run
 * dialogs and intro slides, logs in with an SMS code and lands on the home screen; each screen it reaches is
 * saved to target/screens/NN-Activity.png and "front: <activity>" is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTourTest {

    /**
     * Counter for the file names; shot pre-increments it, so the first image is numbered 01.
     */
    private int shots;

    @Test
    public void tour() throws Exception {
        CloudStandIn cloud = AccountTestSupport.cloud();
        // The component is the launcher alias, so the splash receives a launcher-style intent; the
        // activity built is still LifeSplashActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.calvatix.sharebox", "com.calvatix.sharebox.SplashActivityAlias"));
        LifeSplashActivity splash = Robolectric.buildActivity(LifeSplashActivity.class, launcher).setup().get();
        shot(splash);

        PermissionActivity permission = next(splash, PermissionActivity.class);
        shot(permission);                       // privacy terms
        // confirm taps tv_confirm on the latest dialog and idles the main looper, so the next
        // dialog is up before the next shot.
        confirm(ShadowDialog.getLatestDialog());
        shot(permission);                       // what the permissions are for
        confirm(ShadowDialog.getLatestDialog());
        // Permissions are granted on the application shadow first. The activity is then given the
        // result for exactly the permissions it last requested, all granted, with request code
        // 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.PERMISSIONS);
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(100, asked, granted);

        // Two seconds of main-looper time pass so the splash's delayed work runs before the pager
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager pager = splash.findViewById(R.id.vp_splush);
        for (int i = 0; i < 3; i++) {
            // Shows items 0 to 2 without animation, so each shot captures a settled slide.
            pager.setCurrentItem(i, false);
            shot(splash);
        }
        // Only slides whose next button has a click listener are tapped; the others are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View nextButton = pager.getChildAt(i).findViewById(R.id.next);
            if (nextButton.hasOnClickListeners()) {
                Screens.tap(nextButton);
            }
        }

        LoginActivity login = next(splash, LoginActivity.class);
        shot(login);
        String mobile = "13900000001";
        click(login, R.id.cv_quick_button);
        type(login, R.id.aet_phone, mobile);
        click(login, R.id.btn_get_code);
        // The code is read from the cloud only once it has issued one for this number.
        waitFor(() -> cloud.smsCode(mobile) != null);
        type(login, R.id.aet_code, cloud.smsCode(mobile));
        click(login, R.id.cb_agreement);
        // Confirm is tapped only after it becomes enabled, which here follows entering the code
        // and ticking the agreement.
        waitFor(() -> login.findViewById(R.id.btn_confirm).isEnabled());
        shot(login);
        click(login, R.id.btn_confirm);

        HomeActivity home = next(login, HomeActivity.class);
        // One second of looper time lets the home screen settle before its shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot(home);
    }

    /**
     * Unwraps ContextWrapper layers of the dialog's context until it reaches the activity or a
     * non-wrapper; it returns true only if the activity itself was found, so a dialog from an
     * earlier screen is not drawn over a later one.
     */
    private static boolean ownedBy(Dialog dialog, Activity activity) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && c != activity) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c == activity;
    }

    private static void confirm(Dialog dialog) {
        Screens.tap(dialog.findViewById(R.id.tv_confirm));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity (and a dialog showing over it, centred) into target/screens/NN-Name.png. */
    private void shot(Activity activity) throws Exception {
        // Idles first so pending layout and posted work finish before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("front: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects zero, which a decor view that has
        // not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white fill first, so areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownedBy(dialog, activity)) {
            View top = dialog.getWindow().getDecorView();
            // A translucent black wash covers the activity, then the dialog is drawn centred: on a
            // 720 by 1280 bitmap, a 600 by 400 dialog is drawn at 60, 440.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Gives names such as 03-PermissionActivity.png, with the counter zero-padded to two
        // digits.
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
