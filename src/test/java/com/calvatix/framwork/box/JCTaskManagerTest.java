package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.sharebox.Constants.TaskStates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** J7: phone files queued with the task manager end up in the box folder; the finished task is kept in the DB. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCTaskManagerTest {

    /** Task ids restart at 1 in each test's fresh DB, so the manager's static task maps are cleared first. */
    @Before
    public void forgetEarlierTests() {
        try {
            JCTaskManager.getInstance().onLogout();
        } catch (IllegalArgumentException receiverOfAnEarlierTestsApp) {
            // the lists are cleared before the network receiver is unregistered
        }
    }

    @Test
    public void uploadsPhoneFileToBoxFolder() throws Exception {
        connected();
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(local.toPath(), "hello box".getBytes(StandardCharsets.UTF_8));

        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(local), "/file/up", null,
                TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);

        File onBox = boxFile("/file/up/note.txt");
        pumpUntil(() -> onBox.isFile() && onBox.length() == local.length()
                && !JCTaskManager.getInstance().getFinishList().isEmpty(), 20_000);
        assertEquals("hello box", new String(Files.readAllBytes(onBox.toPath()), StandardCharsets.UTF_8));
        TaskInfoTable done = JCTaskManager.getInstance().getFinishList().get(0);
        assertEquals("note.txt", done.getName());
        assertEquals(Integer.valueOf(6), JCDbManager.getInstance().findTaskInfo(done.getId()).getState());
    }
}
