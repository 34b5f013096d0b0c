/*
 * Drives a box photo from the folder listing into the viewer and through its download entry. The
 * home screen opens pics and taps keep.jpg. The started intent is checked to target
 * MyBoxImageBrowse2Activity and is then used to build the viewer, because Robolectric records
 * started activities but does not launch them. The target file is deleted first, so only a new
 * download can satisfy the final wait.
 */
package com.calvatix.sharebox.media.image.ui;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.common.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A box photo opened from the file tab is downloaded from the viewer's "more" menu to the photo
 * download folder. The home screen stays below the viewer, as in the app: the task manager saves a finished
 * download through it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadTest {

    @Test
    public void downloadsTheViewedPhoto() throws Exception {
        connected();
        putFile("/file/pics/keep.jpg", "jpeg");
        // Storage permission is granted up front, so the download does not wait on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentTag", "folder");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
        RecyclerView files = home.findViewById(R.id.rv_catalog);
        pumpUntil(() -> row(files, "pics") != null, 10_000);
        Screens.tap(row(files, "pics"));
        pumpUntil(() -> row(files, "keep.jpg") != null, 10_000);
        Screens.tap(row(files, "keep.jpg"));
        pumpUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10_000);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MyBoxImageBrowse2Activity.class.getName(), opened.getComponent().getClassName());
        MyBoxImageBrowse2Activity viewer = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, opened).setup().get();
        File target = new File(JCDirectoryUtil.getImageVideoDownloadRootDir(), "keep.jpg");
        // A file left over from an earlier run would satisfy the final check at once.
        target.delete();

        Screens.tap(viewer.findViewById(R.id.iv_more));
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_container);
        // download_size is a format string; the text before its first % is the fixed start of the
        // label, so a format such as "Save %s" would give "Save ".
        String download = viewer.getString(R.string.download_size).split("%")[0];
        // Unlike more() in PhotoActionsTest, the loop does not stop at a match: every matching
        // entry is tapped.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.tv_text);
            if (text != null && text.getText().toString().startsWith(download)) {
                Screens.tap(items.getChildAt(i));
            }
        }
        // Waits up to 20 s for a complete file of four bytes, the length of "jpeg" as put on the
        // box.
        pumpUntil(() -> target.isFile() && target.length() == 4, 20_000);
    }
}
