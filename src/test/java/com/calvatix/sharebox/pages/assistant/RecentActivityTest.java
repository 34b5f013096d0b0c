/*
 * Checks two recent-activity screens under Robolectric. One uploads a local PDF with
 * JCTaskManager, waits until it is on the box and in the finished task list, then opens
 * RecentActivity and polls until a row titled with its name appears. The other puts a single
 * BoxRecentEntity into MyApplication's bundle bean, opens the image list, taps the image and
 * checks the started browser intent carries the local folder and file name joined as its path.
 */
package com.calvatix.sharebox.pages.assistant;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.route.image.BrowseImageUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** A file uploaded by hand shows up on the recent-activity page. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /**
     * Only the list's current children are checked, so a row counts once it is bound; a child
     * without atv_title is skipped.
     */
    private static boolean shows(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.atv_title);
            if (t != null && title.contentEquals(t.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsARecentUpload() throws Exception {
        connected();
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.pdf");
        Files.write(doc.toPath(), "minutes".getBytes());
        // Queues one upload of the file into the box folder /file/recent.
        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(doc), "/file/recent", null,
                TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 2);
        File onBox = boxFile("/file/recent/minutes.pdf");
        // Both must hold: the file is on the box and its task is in the finish list, so the recent
        // page has a finished upload to show.
        pumpUntil(() -> onBox.isFile() && JCTaskManager.getInstance().getFinishList().stream()
                .anyMatch(t -> "minutes.pdf".equals(t.getName())), 20_000);

        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        RecentActivity page = Robolectric.buildActivity(RecentActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        pumpUntil(() -> shows(list, "minutes.pdf"), 10_000);
    }

    @Test
    public void opensAnImageKeptOnlyOnThePhoneFromItsLocalPath() throws Exception {
        BoxRecentEntity photo = new BoxRecentEntity();
        photo.setFile_name("a.jpg");
        // The local path ends in a slash, so the expected path is local_path plus file_name:
        // /sdcard/DCIM/ + a.jpg.
        photo.setLocal_path("/sdcard/DCIM/");
        photo.setModifyTime(0L);
        photo.setLocalLastModify(0L);
        BoxRecentItemEntity item = new BoxRecentItemEntity();
        item.setList(new ArrayList<>(Collections.singletonList(photo)));
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The activity is built without extras, so its item comes from the bundle bean set here
        // first.
        MyApplication.getInstance().setBundleBean(item);
        BoxRecentMoreImageListActivity page = Robolectric.buildActivity(BoxRecentMoreImageListActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        pumpUntil(() -> list.getAdapter().getItemCount() == 1, 10_000);
        Screens.tap(Screens.laidOut(list).getChildAt(0).findViewById(R.id.iv_image));
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        pumpUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 10_000);
        assertEquals("/sdcard/DCIM/a.jpg", shadowOf(page).getNextStartedActivity().getStringExtra(BrowseImageUris.IMAGE_SELECTED_PATH_KEY));
    }
}
