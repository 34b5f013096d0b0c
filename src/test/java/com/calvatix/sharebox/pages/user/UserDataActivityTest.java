/*
 * Signs in through the cloud calls, opens the profile from the mine tab of a freshly built home
 * page, and then drives the screens behind it. The avatar test answers the app's gallery pick and
 * crop requests by hand with shadowOf(...).receiveResult and writes JPEG data where the app
 * expects it. It then follows the new head image into the stored user, back to home, and into a
 * profile reloaded from the cloud. The removal test only checks that the account page opens in
 * ExplorerActivity with the URL it was given.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.HomeActivity;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The profile from the "mine" tab, a new avatar (pick, crop, upload), account removal. */
@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {

    /**
     * Set again by every openProfile call, so after the second call in the avatar test it refers
     * to the newer home page.
     */
    private static HomeActivity home;   // the home page the profile was opened from

    private static UserDataActivity openProfile(String mobile) throws Exception {
        AccountTestSupport.signIn(mobile, null);
        // The details call is answered before home is built, so home and the profile are created
        // after that call has finished.
        new AccountTestSupport.Answer<UserDetailsRsp>().call(a -> new JCNetManager().requestUserDetails("", a)); // as login does
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
        click(home, R.id.cl_user_info);
        // next waits for the started intent, checks that it is UserDataActivity, and builds that
        // activity.
        return next(home, UserDataActivity.class);
    }

    private static void write(Activity activity, Uri uri) throws Exception {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // A blank 250 by 250 bitmap compressed as JPEG gives the URI real image bytes to read.
            Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        UserDataActivity profile = openProfile("13900000901");
        assertEquals("13900000901", ((TextView) profile.findViewById(R.id.atv_phone_number)).getText().toString());
        // Granted before cv_icon is tapped, so no system permission request comes between the tap
        // and the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ContentValues photo = new ContentValues();                  // a photo in the gallery
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "me.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The insert gives a content URI in the gallery that stands for the picked photo in both
        // rounds.
        Uri picked = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        write(profile, picked);

        // the first crop is cancelled: the profile stays as it was, with no upload spinner
        String before = JCDbManager.getInstance().getLoginUser().getHeadImg();
        click(profile, R.id.cv_icon);
        // The first activity started for a result is the pick, and it is answered with the gallery
        // URI; the crop request it triggers is taken on the next line.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The latest dialog, the upload spinner, must not be showing after the cancelled crop.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, JCDbManager.getInstance().getLoginUser().getHeadImg());

        click(profile, R.id.cv_icon);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The app chooses the crop's output URI, so the test writes there and then replies with
        // null data, as a crop app would.
        Uri cropped = crop.intent.getParcelableExtra("output");
        assertEquals(picked, crop.intent.getData());
        write(profile, cropped);                                     // as the crop app does
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload counts as finished once the stored user's head image equals the cropped URI
        // string.
        waitFor(() -> cropped.toString().equals(JCDbManager.getInstance().getLoginUser().getHeadImg()));

        click(profile, R.id.back);                                   // back home: the mine tab keeps the user's display name
        // Results between activities are not delivered on their own, so the profile's result code
        // and intent are handed to home's pending request by hand.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals(JCDbManager.getInstance().getLoginUser().getNickNameDsplay(), ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());

        ImageView reloaded = openProfile("13900000901").findViewById(R.id.im_photo);   // the profile from the cloud again
        // Loops until the reloaded avatar is no longer drawn from the default head image resource.
        waitFor(() -> shadowOf(reloaded.getDrawable()).getCreatedFromResId() != R.mipmap.headim_default);
    }

    @Test
    public void accountRemovalOpensItsWebPage() throws Exception {
        UserDataActivity profile = openProfile("13900000902");
        click(profile, R.id.cv_account);
        ExplorerActivity page = next(profile, ExplorerActivity.class);
        // The title extra must be this exact text.
        assertEquals("注销账号", page.getIntent().getStringExtra("title"));
        // The WebView must load the very URL passed in the intent.
        assertEquals(page.getIntent().getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
