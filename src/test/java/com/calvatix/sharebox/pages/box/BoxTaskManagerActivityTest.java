/*
 * Tests the transfer page's upload list with a connected box. Each test makes the box refuse
 * transfer/upload a set number of times, queues one upload with JCTaskManager.makeUploadTask,
 * opens the page and acts on row 1 of rv_task_upload through its restart, pause or delete icon.
 * Progress is read from JCTaskManager's doing and finish lists and from the file on the box. The
 * page's rows are checked only for which icons and texts they show.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.box.BoxStandIn;

/** The transfer page shows an upload stopped after failing, resumes it, lists and clears the finished one. */
@RunWith(RobolectricTestRunner.class)
public class BoxTaskManagerActivityTest {

    /**
     * Writes a small UTF-8 file in the app's files directory, for example "content of clip.txt",
     * so the upload sends real bytes.
     */
    private static File phoneFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Matches tasks in the finish list by name; any finished task with that name counts.
     */
    private static boolean finished(String name) {
        for (TaskInfoTable t : JCTaskManager.getInstance().getFinishList()) {
            if (name.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The page as the app opens it after start-up (the splash screen sets up the thumbnail loader). */
    private static RecyclerView uploadList() {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxTaskManagerActivity page = Robolectric.buildActivity(BoxTaskManagerActivity.class).setup().get();
        return page.findViewById(R.id.rv_task_upload);
    }

    private static View row(RecyclerView list, int position) {
        // Null while that position has no bound view, so the waits can poll before the row exists.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void resumesAStoppedUploadThenListsAndClearsIt() throws Exception {
        BoxStandIn box = connected();
        // The stand-in reports API 3400, so uploads start with transfer/upload. The app retries a
        // refused upload three times, 10 s apart, then pauses it.
        for (int i = 0; i < 4; i++) {
            box.failNext("transfer/upload", 1);
        }
        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(phoneFile("clip.txt")), "/file/tm", null,
                TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);

        // The 60 s limit covers the three 10 s retry waits, 30 s in all, plus the refused tries.
        RecyclerView list = uploadList();
        // Row 1 is the upload in the doing list; once paused it offers the restart button.
        pumpUntil(() -> row(list, 1) != null && row(list, 1).findViewById(R.id.iv_task_restart) != null
                && row(list, 1).findViewById(R.id.iv_task_restart).getVisibility() == View.VISIBLE, 60_000);
        // The four refusals are used up by now, so the restarted try can store the file on the
        // box.
        Screens.tap(row(list, 1).findViewById(R.id.iv_task_restart));
        File onBox = boxFile("/file/tm/clip.txt");
        pumpUntil(() -> onBox.isFile() && finished("clip.txt"), 20_000);

        // Nothing runs now: row 0 is the finished header, row 1 the finished upload.
        String clear = RuntimeEnvironment.getApplication().getString(R.string.task_list_finished_header_action_clear);
        // Comparing the action text with the string resource confirms that row 0 is the finished
        // header's clear action.
        pumpUntil(() -> !doing("clip.txt") && row(list, 1) != null && row(list, 1).findViewById(R.id.event_title) != null
                && row(list, 0).findViewById(R.id.event_action) != null
                && clear.contentEquals(((TextView) row(list, 0).findViewById(R.id.event_action)).getText()), 10_000);
        assertEquals("clip.txt", ((TextView) row(list, 1).findViewById(R.id.event_title)).getText().toString());
        Screens.tap(row(list, 0).findViewById(R.id.event_action));
        // btn_right of the latest dialog confirms the clear, after which the finish list must lose
        // clip.txt.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        pumpUntil(() -> !finished("clip.txt"), 10_000);
    }

    private static boolean doing(String name) {
        return JCTaskManager.getInstance().getDoingList().stream().anyMatch(t -> name.equals(t.getName()));
    }

    private static boolean shown(RecyclerView list, int id) {
        View r = row(list, 1);
        return r != null && r.findViewById(id) != null && r.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pausesThenCancelsAnUpload() throws Exception {
        BoxStandIn box = connected();
        // a refused upload waits 10 s to retry (refused twice: 20 s), so it can be paused before it finishes
        long tries = box.getReceivedUris().stream().filter(u -> u.endsWith("transfer/upload")).count();
        box.failNext("transfer/upload", 1);
        box.failNext("transfer/upload", 1);
        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(phoneFile("held.txt")), "/file/tm2", null,
                TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);
        RecyclerView list = uploadList();
        // Pause is tapped only after a new upload request and with the pause icon shown, so the
        // upload has started and been refused at least once.
        pumpUntil(() -> box.getReceivedUris().stream().filter(u -> u.endsWith("transfer/upload")).count() > tries
                && shown(list, R.id.iv_task_pause), 20_000);
        Screens.tap(row(list, 1).findViewById(R.id.iv_task_pause));
        pumpUntil(() -> shown(list, R.id.iv_task_restart), 10_000);

        // Deleting the paused task must remove it from the doing list, and the last check shows
        // the file never reached the box.
        Screens.tap(row(list, 1).findViewById(R.id.iv_task_delete));
        pumpUntil(() -> !doing("held.txt"), 10_000);
        assertEquals(false, boxFile("/file/tm2/held.txt").exists());
    }
}
