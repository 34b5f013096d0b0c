/*
 * Drives one upload through pause and then cancel, against a box told to hold upload data in
 * flight so the task is still running when it is paused. The test writes a local file, queues it
 * with the task manager and polls until a matching task appears. It pauses the task and waits for
 * the stored row to reach state 4 while the task stays in the doing list, then deletes it. It then
 * waits for the row to vanish and for the box to receive rmUpload, and releases the hold in
 * finally so uploads do not stay stalled even when an assertion fails.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.doing;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.sharebox.Constants.TaskStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** J7: a running upload is paused, then cancelled (a class of its own: the task manager keeps earlier tests' tasks). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCTransferPauseJobTest {

    @Test
    public void runningUploadIsPausedThenCancelled() throws Exception {
        standin.box.BoxStandIn box = connected();
        box.holdUploads(true); // a slow link: the data stays in flight
        try {
            File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slow.txt");
            Files.write(local.toPath(), "takes a while".getBytes(StandardCharsets.UTF_8));
            JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(local), "/file/slow", null,
                    TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);
            pumpUntil(() -> doing("slow.txt", 2) != null, 40_000);
            TaskInfoTable running = doing("slow.txt", 2);

            JCTaskManager.getInstance().pauseTask(running);
            // The row is read fresh from the database on each poll; comparing through
            // Integer.valueOf(4).equals keeps a null state from throwing during unboxing.
            pumpUntil(() -> Integer.valueOf(4).equals(JCDbManager.getInstance().findTaskInfo(running.getId()).getState()), 15_000);
            assertTrue(JCTaskManager.getInstance().getDoingList().contains(running));

            JCTaskManager.getInstance().deleteTask(running);
            // Both conditions must hold in the same poll: the row is gone and the box has seen the
            // rmUpload request, so a local delete alone does not end the wait.
            pumpUntil(() -> JCDbManager.getInstance().findTaskInfo(running.getId()) == null
                    && box.getReceivedUris().contains("jcnas://box/v1/fs/rmUpload"), 15_000);
            assertFalse(JCTaskManager.getInstance().getDoingList().contains(running));
        } finally {
            box.holdUploads(false);
        }
        Thread.sleep(300); // the held data now finds no upload to go to
        assertFalse(boxFile("/file/slow/slow.txt").exists());
    }
}
