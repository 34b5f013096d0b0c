/*
 * Checks how outside intents enter the app: each is resolved through the package manager, which
 * must pick the launcher alias of LifeSplashActivity, and is then started on that alias.
 * AccountTestSupport.next steps from one activity to the activity of the given class it started,
 * splash to HomeActivity to PageRouterActivity, and the router's next started intent is the page
 * it routes to. A wifible deep link must open BoxSettingNetActivity with the box code and serial
 * taken from its Base64 JSON parameter. Shared files must open BoxDirSelectActivity and, once Trip
 * is confirmed and the result fed back to the router, arrive byte for byte in that box folder.
 */
package com.calvatix.sharebox.pages;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.sharebox.pages.common.Screens.row;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.add.BoxSettingNetActivity;
import com.calvatix.sharebox.pages.box.file.BoxDirSelectActivity;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.guide.LifeSplashActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opening a deep link of the app's scheme (fxjcapp) starts the app from its launcher and lands on the link's page;
 * files shared from another app go, through the launcher, into the box folder picked for them.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRouterActivityTest {

    @Test
    public void wifiSetupLinkOpensBoxNetworkSetup() throws Exception {
        AccountTestSupport.signIn("13900000501", null);
        // All permission groups are granted up front so no permission request stops the route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.PERMISSIONS);
        String json = "{\"s\":\"SN0002\",\"n\":\"Box2\",\"c\":\"BOXT0002\"}";
        // NO_WRAP keeps the encoding on one line, so no line break lands inside the query
        // parameter.
        String params = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fxjcapp://app/v1/config/wifible?params=" + params));
        // resolveActivity reports the component the system would choose for this link.
        ActivityInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LifeSplashActivity.class.getName(), opener.targetActivity); // the launcher alias takes the app's links
        // The intent is pinned to the resolved alias so the splash is started through it, as the
        // system would start it.
        link.setComponent(new ComponentName(opener.packageName, opener.name));
        LifeSplashActivity splash = Robolectric.buildActivity(LifeSplashActivity.class, link).setup().get();

        // Splash starts HomeActivity, which starts PageRouterActivity; each next call returns the
        // started activity of that class.
        PageRouterActivity router = next(next(splash, HomeActivity.class), PageRouterActivity.class);
        Intent page = shadowOf(router).getNextStartedActivity();
        assertEquals(BoxSettingNetActivity.class.getName(), page.getComponent().getClassName());
        // The c and s fields of the JSON reach the page as boxCode and boxSn.
        assertEquals("BOXT0002", page.getStringExtra("boxCode"));
        assertEquals("SN0002", page.getStringExtra("boxSn"));
    }

    @Test
    public void sharedFilesGoToThePickedBoxFolder() throws Exception {
        // Signed in and connected to the box, so the shared files have a box to go to.
        BoxOwner.connectedAs("13900000502");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.PERMISSIONS);
        // Trip must exist on the box before the picker can list it.
        boxFile("/file/Trip").mkdirs();
        // beach.jpg sits under external Download, matching the path inside the gallery URI shared
        // below; a and b sit in app storage and are shared as file URIs.
        File beach = phoneFile(Environment.getExternalStorageDirectory(), "Download/beach.jpg");
        File a = phoneFile(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        File b = phoneFile(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg");

        // a gallery's own provider hands one photo, a file manager two files
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://com.example.gallery.files/external_files/Download/beach.jpg")));
        // SEND_MULTIPLE carries both URIs as a parcelable ArrayList under EXTRA_STREAM.
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)))));

        for (File sent : new File[]{beach, a, b}) {
            File onBox = boxFile("/file/Trip/" + sent.getName());
            // Waits up to 20 s per file for the full length to arrive, then compares bytes, since
            // length alone would not catch wrong content.
            pumpUntil(() -> onBox.isFile() && onBox.length() == sent.length(), 20_000);
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(onBox.toPath()));
        }
    }

    private static File phoneFile(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // Content is the name plus " bytes", so every file differs and a mix-up shows in the
        // compare.
        Files.write(f.toPath(), (name + " bytes").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Shares to the app from its launcher alias and picks the box folder Trip for the files. */
    private static void share(Intent send) throws Exception {
        // The type is set before resolving, because intent filters match on it.
        send.setType("image/jpeg");
        ActivityInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo;
        assertEquals(LifeSplashActivity.class.getName(), opener.targetActivity);
        send.setComponent(new ComponentName(opener.packageName, opener.name));
        LifeSplashActivity splash = Robolectric.buildActivity(LifeSplashActivity.class, send).setup().get();
        PageRouterActivity router = next(next(splash, HomeActivity.class), PageRouterActivity.class);

        // Robolectric records started intents rather than launching them, so the router's picker
        // is built by hand from its intent.
        Intent pick = shadowOf(router).getNextStartedActivity();
        BoxDirSelectActivity picker = Robolectric.buildActivity(BoxDirSelectActivity.class, pick).setup().get();
        RecyclerView folders = picker.findViewById(R.id.rv_catalog);
        // Folder rows come from the box, so Trip is polled for.
        pumpUntil(() -> row(folders, "Trip") != null, 15_000);
        Screens.tap(row(folders, "Trip"));
        // The title reads Trip once the picker has entered that folder, which must happen before
        // confirming.
        pumpUntil(() -> "Trip".contentEquals(((TextView) picker.findViewById(R.id.title_text)).getText()), 15_000);
        Screens.tap(picker.findViewById(R.id.tv_confirm));
        // The picker's result is passed to the router as onActivityResult would be, after which
        // the files travel to Trip.
        shadowOf(router).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
