/*
 * Robolectric tests of the ID-document safebox: listing box files, adding a file from the phone or
 * from the box through the add panel, and keeping a camera photo across page recreation. pick
 * drives the add panel and returns a result to the page. The selected file is passed to the page
 * beforehand through MyApplication's shared selection by handOver. Results are checked through the
 * safebox table, the local safebox folder, or the box's file tree.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The ID-document safebox on the phone and on the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxJobsTest {

    @Before
    public void imageLoader() {
        // This runs before every test in the class, so pages that load thumbnails find the loader
        // initialised.
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication()); // the list shows thumbnails
    }

    private static boolean listed(String name) {
        // Matches by exact name only, so any entry with that name in the safebox table counts.
        return SafeBoxTableManager.getInstance().queryFileBeans().stream().anyMatch(b -> name.equals(b.getName()));
    }

    private static void handOver(FileCommonBean bean) {
        ArrayList<FileCommonBean> selection = new ArrayList<>();
        selection.add(bean);
        // The chosen file goes into the application-wide selection, which the page is expected to
        // read when the picker result arrives. Because pick delivers that result at once, handOver
        // must be called before pick.
        MyApplication.getInstance().setArrayListSoftReference(selection);
    }

    /** Opens the add-from panel, taps the source and has the file picker hand back its choice. */
    private static void pick(SafeboxListActivity page, int source, int result) {
        Screens.tap(page.findViewById(R.id.aiv_add));
        Screens.tap(page.findViewById(source));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The reply carries the given result code and an empty, non-null Intent.
        shadowOf(page).receiveResult(picker, result, new Intent());
    }

    @Test
    public void showsTheDocumentsInTheBoxSafebox() throws Exception {
        connected();
        // The file is placed in the box's safebox folder before the page opens, so the first
        // listing can find it.
        putFile("/.safebox/id-card.jpg", "front");
        Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> listed("id-card.jpg"), 15_000);
    }

    @Test
    public void addsAPhoneFileToTheSafebox() throws Exception {
        connected();
        File photo = File.createTempFile("passport", ".jpg");
        Files.write(photo.toPath(), "scan".getBytes(StandardCharsets.UTF_8));
        FileCommonBean bean = new FileCommonBean();
        bean.setName("passport.jpg");
        bean.setLocalPath(photo.getAbsolutePath());
        // The storage permission group is granted, so the album source can be used without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        handOver(bean);
        pick(page, R.id.view_album, SafeboxListActivity.RESULT_LOCAL);
        pumpUntil(() -> listed("passport.jpg"), 15_000);
        // The file must reach both the safebox table and the local safebox folder under its own
        // name.
        pumpUntil(() -> new File(JCDirectoryUtil.getSafeboxLocalDir(), "passport.jpg").exists(), 15_000);
    }

    @Test
    public void addsAFileAlreadyOnTheBoxToTheSafebox() throws Exception {
        connected();
        // The source file is outside the safebox folder, so its appearance under /.safebox below
        // shows that the box copied it in.
        putFile("/file/docs/contract.pdf", "signed");
        FileCommonBean bean = new FileCommonBean();
        bean.setName("contract.pdf");
        bean.setPath("/file/docs/contract.pdf");
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        handOver(bean);
        pick(page, R.id.view_box_album, SafeboxListActivity.RESULT_BOX);
        pumpUntil(() -> {
            try {
                return boxFile("/.safebox/contract.pdf").isFile();
            } catch (Exception e) {
                // The polled lambda cannot throw the checked exception from boxFile, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 15_000);
    }

    @Test
    public void aPhotoTakenWhileThePageWasRecreatedStillLands() throws Exception {
        connected();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the same page can be recreated after the camera intent has
        // been started.
        ActivityController<SafeboxListActivity> controller = Robolectric.buildActivity(SafeboxListActivity.class).setup();
        SafeboxListActivity page = controller.get();
        Screens.tap(page.findViewById(R.id.aiv_add));
        Screens.tap(page.findViewById(R.id.view_camera));
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        try (OutputStream out = page.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // the system drops the page while the camera app is in front
        shadowOf(controller.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, null);

        // The name comes from the first instance's cameraFilePath, so the test passes only if the
        // recreated page stores the photo under the name chosen before recreation.
        assertTrue(listed(new File(page.cameraFilePath).getName()));
    }
}
