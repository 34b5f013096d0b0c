/*
 * Runs transfer jobs of JCTaskManager against the local box and checks their results on disk, in
 * the task lists and in the database. The tests cover an upload to a box reporting an older API
 * version, a failed upload that is restarted and then cleared, and a paused download that is
 * reloaded from the database and resumed from its temp file. Also tested are a download skipped
 * because the same file is already on the phone and the length of an upload body past 2 GB. Before
 * each test onLogout empties the manager's static task maps, because every test starts with a new
 * database whose task ids restart at 1.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.service.session.impl2.InputStreamRequestBody;
import com.calvatix.sharebox.service.session.impl2.RandomAccessFileRangeInputStream;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;


/** J7: uploads by both protocol versions, download resume and md5 skip, retry and clearing, tasks kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCTransferJobsTest {

    /** Task ids restart at 1 in each test's fresh DB, so the manager's static task maps are cleared first. */
    @Before
    public void forgetEarlierTests() {
        try {
            // onLogout clears the lists first and only then unregisters the network receiver, so
            // the exception caught below leaves the maps already empty.
            JCTaskManager.getInstance().onLogout();
        } catch (IllegalArgumentException receiverOfAnEarlierTestsApp) {
            // the lists are cleared before the network receiver is unregistered
        }
    }

    /**
     * Returns the first finished task with this name, or null while the task has not yet reached
     * the finish list.
     */
    private static TaskInfoTable finished(String name) {
        for (TaskInfoTable t : JCTaskManager.getInstance().getFinishList()) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Writes the content into the app's files folder, replacing any file of that name left by
     * another test.
     */
    private static File phoneFile(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void olderBoxTakesUploadOnTheMagicPath() throws Exception {
        // The version is set before connecting so that the app sees the older box at connect time;
        // finally restores 3400 because the same box serves the rest of the run.
        BoxTestSupport.box().getState().setApiVersion(3300);
        try {
            connected();
            File local = phoneFile("old.txt", "by magic");
            JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(local), "/file/v1", null,
                    TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);
            File onBox = boxFile("/file/v1/old.txt");
            pumpUntil(() -> onBox.isFile() && finished("old.txt") != null, 20_000);
            assertEquals("by magic", read(onBox));
            // The received URIs show that the upload went through v1/fs/upload rather than the
            // newer transfer request.
            assertTrue(BoxTestSupport.box().getReceivedUris().contains("jcnas://box/v1/fs/upload"));
        } finally {
            BoxTestSupport.box().getState().setApiVersion(3400);
        }
    }

    @Test
    public void failedUploadIsRetriedAndFinishedTasksAreCleared() throws Exception {
        connected();
        // Only the next transfer/upload request fails with 3012, so the restart below succeeds.
        BoxTestSupport.box().failNext("transfer/upload", 3012);
        File local = phoneFile("retry.txt", "second time");
        JCTaskManager.getInstance().makeUploadTask(Collections.singletonList(local), "/file/retry", null,
                TaskStates.TASK_TYPE_UPLOAD, TaskStates.SOURCE_TYPE_UPLOAD_MAIN, 7);
        // A one-element array lets the polling lambda hand the task out, since a lambda cannot
        // assign a local variable.
        TaskInfoTable[] failed = new TaskInfoTable[1];
        pumpUntil(() -> {
            for (TaskInfoTable t : JCTaskManager.getInstance().getDoingList()) {
                // The test waits for the task to reach state 5 while it is still in the doing
                // list, and then checks that it carries the box's error code.
                if ("retry.txt".equals(t.getName()) && Integer.valueOf(5).equals(t.getState())) {
                    failed[0] = t;
                }
            }
            return failed[0] != null;
        }, 20_000);
        assertEquals(Integer.valueOf(3012), failed[0].getError_code());

        // Restarting the same task object reruns the upload; the file must end up on the box with
        // the new content.
        JCTaskManager.getInstance().restartTask(failed[0]);
        File onBox = boxFile("/file/retry/retry.txt");
        pumpUntil(() -> onBox.isFile() && finished("retry.txt") != null, 20_000);
        assertEquals("second time", read(onBox));

        // Deleting by state 6, the state finished tasks carry, must empty both the in-memory
        // finish list and the finished tasks stored in the database for this box.
        JCTaskManager.getInstance().deleteAllTaskByState(6, TaskStates.TASK_TYPE_UPLOAD, null);
        pumpUntil(() -> finished("retry.txt") == null
                && JCDbManager.getInstance().findAllFinishedTask(BoxTestSupport.BOX_CODE, 0).isEmpty(), 5_000);
    }

    @Test
    public void pausedDownloadSurvivesRestartAndResumesWithRange() throws Exception {
        connected();
        // The app hashes files only with the storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.STORAGE);
        // The box copy is 20 bytes: 0123456789ABCDEFGHIJ.
        putFile("/file/dl/r.bin", "0123456789ABCDEFGHIJ");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        dir.mkdirs();
        // An earlier run got 10 bytes and was paused; its temp file holds them (marked so a re-fetch would show).
        TaskInfoTable t = new TaskInfoTable();
        t.setBoxCode(BoxTestSupport.BOX_CODE);
        t.setName("r.bin");
        t.setLocalPath(dir.getAbsolutePath() + "/");
        t.setRemotePath("/file/dl/");
        t.setSize(20L);
        t.setFileMd5("");
        t.setTempName("r.bin.1.fxyh");
        t.setTaskType(TaskStates.TASK_TYPE_DOWNLOAD);
        t.setSourceType(TaskStates.SOURCE_DOWNLOAD);
        t.setState(4);
        t.setPriority(7);
        t.setCreateDate(System.currentTimeMillis());
        t.setLocalLastModify(0);
        t.setLocalExtTime(0);
        t.setExtTime(0);
        t.setModifyTime(0);
        t.setRemoteUploadModify(0);
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(t);
        // The temp file holds 10 lowercase bytes that differ from the box's first 10 bytes, so the
        // result shows whether the resume kept them or fetched the file again from 0.
        Files.write(new File(JCDirectoryUtil.getTempDir(), "r.bin.1.fxyh").toPath(), "abcdefghij".getBytes(StandardCharsets.UTF_8));
        ActivityStack.getInstance().addActivity(Robolectric.buildActivity(HomeActivity.class).get());

        JCTaskManager.getInstance().init(); // restart: the task list is read back from the DB
        TaskInfoTable[] restored = new TaskInfoTable[1];
        pumpUntil(() -> {
            for (TaskInfoTable d : JCTaskManager.getInstance().getDoingList()) {
                if ("r.bin".equals(d.getName())) {
                    restored[0] = d;
                }
            }
            return restored[0] != null;
        }, 10_000);
        // After the reload the task is still in state 4, so init does not resume it on its own;
        // restartTask below does.
        assertEquals(Integer.valueOf(4), restored[0].getState());

        JCTaskManager.getInstance().restartTask(restored[0]);
        File got = new File(dir, "r.bin");
        pumpUntil(() -> got.isFile() && finished("r.bin") != null, 20_000);
        // The first 10 bytes come from the temp file and bytes 10 to 19 from the box, ABCDEFGHIJ,
        // which gives abcdefghijABCDEFGHIJ. A full re-fetch would give 0123456789ABCDEFGHIJ
        // instead.
        assertEquals("abcdefghijABCDEFGHIJ", read(got));

        // The same file again: it is already on the phone (same md5), so the task ends with no copy.
        File same = putFile("/file/dl/same.txt", "same bytes");
        // The phone already has same.txt with the same bytes, and the bean carries the md5 of the
        // box copy.
        Files.write(new File(dir, "same.txt").toPath(), "same bytes".getBytes(StandardCharsets.UTF_8));
        FileCommonBean bean = new FileCommonBean();
        bean.setName("same.txt");
        bean.setPath("/file/dl/same.txt");
        bean.setSize(same.length());
        bean.setMd5(FileUtil.getFileMd5(same));
        JCTaskManager.getInstance().makeDownloadTask(Collections.singletonList(bean), dir.getAbsolutePath(),
                TaskStates.SOURCE_DOWNLOAD, 7);
        pumpUntil(() -> finished("same.txt") != null, 20_000);
        // The folder still holds only r.bin and same.txt: the task finished without writing a
        // second file.
        assertEquals(2, dir.list().length);
        assertFalse(new File(dir, "same-副本.txt").exists());
    }

    /** A file over 2 GB (sparse here): the upload body's length is every byte left after the resume offset. */
    @Test
    public void uploadBodyOfAFileOver2GbHasItsFullLength() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength makes a sparse file of 3L << 30 = 3,221,225,472 bytes without writing them
            // to disk.
            raf.setLength(3L << 30);
            raf.getChannel().position(1000);
            // With the channel at 1000 the body length must be 3,221,224,472, which is above the
            // int maximum of 2,147,483,647, so the length is kept as a long.
            assertEquals((3L << 30) - 1000, InputStreamRequestBody.create(null,
                    new RandomAccessFileRangeInputStream(raf.getChannel()), "r").contentLength());
        }
    }
}
