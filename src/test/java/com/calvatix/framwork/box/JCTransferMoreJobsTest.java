/*
 * Checks two upload paths against the local box: a stored upload task that resumes from the offset
 * the box already holds, and an upload through a collect code. In the first test a raw HTTP POST
 * fills part of the upload, a task row pointing at the same uuid is written to the database, and
 * the task manager is reinitialised and restarted. The second test creates a collect code and
 * feeds a phone file through JCCollectManager. Each test checks the bytes on the box disk and the
 * request URIs the box received.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.doing;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.util.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** J7/J9: an interrupted upload resumes at the box's offset; collect-code upload. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCTransferMoreJobsTest {

    /** Task ids restart at 1 in each test's fresh DB, so the manager's static task maps are cleared first. */
    @Before
    public void forgetEarlierTests() {
        try {
            // Task ids restart at 1 in each fresh database, so the static task maps must be empty
            // before the test's own tasks exist.
            JCTaskManager.getInstance().onLogout();
        } catch (IllegalArgumentException receiverOfAnEarlierTestsApp) {
            // the lists are cleared before the network receiver is unregistered
        }
    }

    private static File phoneFile(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * True once a task with this name is in the finish list.
     */
    private static boolean finished(String name) {
        for (TaskInfoTable t : JCTaskManager.getInstance().getFinishList()) {
            if (name.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void interruptedUploadGoesOnFromTheBoxOffset() throws Exception {
        connected();
        File local = phoneFile("resume.txt", "abcdefghij");
        // An earlier run opened the upload and sent 5 bytes (marked, so a re-send from 0 would show), then stopped.
        String uuid = call(o -> AliceManager.req("transfer", "upload", o).parameter("path", "/file/res/resume.txt")
                .parameter("size", 10L).parameter("md5", "").parameter("lastModify", 0L).fire()).data().getString("uuid");
        // The first five bytes are sent straight to the box's upload endpoint with the session,
        // uuid and offset 0 headers, bypassing the task manager, so the box holds ABCDE for this
        // uuid.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + BoxTestSupport.box().getPort()
                + "/jcnas/upload2").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("session", AliceManager.getInstance().getSessionString());
        http.setRequestProperty("uuid", uuid);
        http.setRequestProperty("offset", "0");
        try (OutputStream out = http.getOutputStream()) {
            out.write("ABCDE".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());

        // The task row carries the uuid of the open upload and the full 10-byte size, so on
        // restart the manager can ask the box how far the upload got.
        TaskInfoTable t = new TaskInfoTable();
        t.setBoxCode(BoxTestSupport.BOX_CODE);
        t.setName("resume.txt");
        t.setLocalPath(local.getParent() + "/");
        t.setRemotePath("/file/res/");
        t.setSize(10L);
        t.setFileMd5("");
        t.setUuid(uuid);
        t.setTaskType(TaskStates.TASK_TYPE_UPLOAD);
        t.setSourceType(TaskStates.SOURCE_TYPE_UPLOAD_MAIN);
        t.setState(4);
        t.setPriority(7);
        t.setCreateDate(System.currentTimeMillis());
        t.setLocalLastModify(0);
        t.setLocalExtTime(0);
        t.setExtTime(0);
        t.setModifyTime(0);
        t.setRemoteUploadModify(0);
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(t);
        ActivityStack.getInstance().addActivity(Robolectric.buildActivity(HomeActivity.class).get());

        JCTaskManager.getInstance().init(); // restart: the task list is read back from the DB
        // The reload runs on the manager's own thread, so the test waits until the task is in the
        // doing list in state 4 before restarting it.
        pumpUntil(() -> doing("resume.txt", 4) != null, 10_000);
        JCTaskManager.getInstance().restartTask(doing("resume.txt", 4));
        File onBox = boxFile("/file/res/resume.txt");
        pumpUntil(() -> onBox.isFile() && finished("resume.txt"), 20_000);
        // ABCDE comes from the raw POST and fghij is bytes 5 to 9 of the phone file abcdefghij. A
        // re-send from 0 would give abcdefghij.
        assertEquals("ABCDEfghij", read(onBox));
        // The box must have received the resumeUpload request, not only a new upload.
        assertTrue(BoxTestSupport.box().getReceivedUris().contains("jcnas://box/v1/transfer/resumeUpload"));
    }

    @Test
    public void collectCodeUploadLandsInTheCodeFolder() throws Exception {
        connected();
        JCCollectManager manager = JCCollectManager.getInstance();
        // The code is created with the password in the form getEncodePassword returns; the entity
        // below carries the same password in Base64Coder form as its auth.
        String pd = manager.getEncodePassword("1234");
        String code = call(o -> AliceManager.createCollectCode("photos please", pd, 0, o)).data().getString("collectCode");

        CollectCodeEntity entity = new CollectCodeEntity();
        entity.setBoxCode(BoxTestSupport.BOX_CODE);
        entity.setCollectCode(code);
        entity.setAuth(Base64Coder.encodeString("1234"));
        manager.init(entity);
        // addTask returns a non-null result for the queued file path; the upload itself starts
        // only with startTask.
        assertTrue(manager.addTask(phoneFile("given.txt", "for the collector").getAbsolutePath()) != null);
        manager.startTask();

        // The uploaded file lands in the folder named after the collect code, under /file/收集/.
        File onBox = boxFile("/file/收集/" + code + "/given.txt");
        pumpUntil(onBox::isFile, 20_000);
        assertEquals("for the collector", read(onBox));
        assertTrue(BoxTestSupport.box().getReceivedUris().contains("jcnas://box/v1/collectCode/upload"));
    }
}
