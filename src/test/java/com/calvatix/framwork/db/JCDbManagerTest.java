/*
 * Exercises the database manager on controller.db under Robolectric, covering login rows built
 * from JWTs, an upgrade from an old schema, recent-operation groups, transfer tasks, safe box
 * records, share download tasks and web history. Many tests call init a second time to act as an
 * app restart and then read back what was written before, so the checks cover what is persisted
 * and not only what is held in memory. The jwt and task helpers build inputs the manager accepts.
 */
package com.calvatix.framwork.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.db.greendao.table.WebHistoryTable;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCDbManagerTest {

    private Application app;
    private JCDbManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = JCDbManager.getInstance();
        db.init(app);
    }

    /**
     * Builds a three-part token: URL-safe Base64 without padding of a fixed header, then of the
     * given JSON payload, then a literal signature part. For example, a payload with userId 42
     * comes back from getLoginUserId after a restart.
     */
    private static String jwt(String payload) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /**
     * Fills every field of a task row with fixed values for the given box and name, so two calls
     * with the same arguments describe the same task; transferTasksPersistAcrossRestart relies on
     * that when it expects one row.
     */
    private static TaskInfoTable task(String box, String name) {
        TaskInfoTable t = new TaskInfoTable();
        t.setBoxCode(box);
        t.setName(name);
        t.setLocalPath("/sdcard/Download/");
        t.setRemotePath("/file/docs/");
        t.setSize(2048L);
        t.setTaskType(2);
        t.setState(3);
        t.setPriority(0);
        t.setCreateDate(System.currentTimeMillis());
        t.setLocalLastModify(0);
        t.setLocalExtTime(0);
        t.setExtTime(0);
        t.setModifyTime(0);
        t.setRemoteUploadModify(0);
        return t;
    }

    @Test
    public void loginUserFromJwtIsStoredAndSurvivesRestart() {
        assertFalse(db.isLogin());
        // A string with no dots cannot be split into token parts, so the insert returns false and
        // no user is stored.
        assertFalse(db.insertOrUpdateLoginUser("no-dots-here", 1L));

        String token = jwt("{\"userId\":42,\"phone\":\"13800000000\"}");
        assertTrue(db.insertOrUpdateLoginUser(token, 1000L));
        UserBoxEntity box = new UserBoxEntity();
        box.setCode("BOX1");
        // The same box entity is passed twice; findAllUserBox later returns one entry, so the
        // repeat does not add a second row.
        assertTrue(db.insertOrUpdateLoginUserBox(Arrays.asList(box, box)));

        db.init(app); // app restart: the current user is read back from controller.db
        assertTrue(db.isLogin());
        assertEquals(token, db.getJCToken());
        assertEquals(42L, db.getLoginUserId());
        assertEquals("13800000000", db.getLoginUserMobile());
        assertEquals(1, db.findAllUserBox().size());

        // After onLogout and another init, isLogin is false and getJCToken returns an empty string
        // rather than null.
        assertTrue(db.onLogout());
        db.init(app);
        assertFalse(db.isLogin());
        assertEquals("", db.getJCToken());
    }

    @Test
    public void secondAccountLoginLeavesOneLoggedInUserAfterRestart() {
        assertTrue(db.insertOrUpdateLoginUser(jwt("{\"userId\":42,\"phone\":\"13800000000\"}"), 1000L));
        String token = jwt("{\"userId\":43,\"phone\":\"13900000000\"}");
        // A second user logs in with a later login time; after the restart the manager reports
        // user 43 and that user's token, so one user is treated as current.
        assertTrue(db.insertOrUpdateLoginUser(token, 2000L));

        db.init(app);
        assertEquals(43L, db.getLoginUserId());
        assertEquals(token, db.getJCToken());
    }

    @Test
    public void upgradeFromOldSchemaKeepsLoginRow() {
        // Removes any database left by earlier tests, then writes a version 19 file by hand whose
        // loginuser table has no mobile column, so init has to take the upgrade path.
        app.deleteDatabase("controller.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("controller.db"), null);
        old.execSQL("CREATE TABLE \"loginuser\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"USER_ID\" INTEGER NOT NULL,"
                + " \"TOKEN\" TEXT, \"IS_LOGIN\" INTEGER NOT NULL, \"LOGIN_TIME\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO loginuser (USER_ID, TOKEN, IS_LOGIN, LOGIN_TIME) VALUES (?, ?, ?, ?)",
                new Object[]{7, "a.b.c", 1, 5});
        old.setVersion(19);
        old.close();

        db.init(app);
        assertTrue(db.isLogin());
        assertEquals(7L, db.getLoginUserId());
        // The upgraded row keeps user id 7 from the old table, and the mobile, absent from the old
        // schema, reads back null.
        assertNull(db.getLoginUserMobile());
    }

    @Test
    public void recentBoxOperationsAreKeptAndExpire() throws Exception {
        TaskInfoTable t = task("BOX1", "a.txt");
        assertTrue(db.saveOrUpdateBoxRecentByTask(t));
        assertTrue(db.saveOrUpdateBoxRecentByTask(t)); // same file and op: updated, not added

        // Results come grouped: one group holding one item confirms that the repeat save updated
        // the row. A box with no records returns null rather than an empty list.
        List<BoxRecentItemEntity> groups = db.findAllBoxRecentItemEntity("BOX1", null);
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).getList().size());
        assertNull(db.findAllBoxRecentItemEntity("BOX2", null));

        // The 5 ms sleep makes the record older than the timeout of 1 passed to
        // clearTimeoutBoxRecent, so it is removed and the box reads null again.
        Thread.sleep(5);
        assertTrue(db.clearTimeoutBoxRecent("BOX1", 1));
        assertNull(db.findAllBoxRecentItemEntity("BOX1", null));
    }

    @Test
    public void transferTasksPersistAcrossRestart() {
        TaskInfoTable saved = db.insertOrUpdateTaskInfoDb(task("BOX1", "b.bin"));
        assertNotNull(saved.getId());
        // The same task again keeps one row.
        assertEquals(saved.getId(), db.insertOrUpdateTaskInfoDb(task("BOX1", "b.bin")).getId());

        // After the restart the row saved with state 3 is returned by findAllActivityAndFaildTask,
        // and deleting it by id empties that list.
        db.init(app);
        List<TaskInfoTable> active = db.findAllActivityAndFaildTask("BOX1");
        assertEquals(1, active.size());
        assertEquals("b.bin", active.get(0).getName());
        db.deleteTaskInfoById(saved.getId());
        assertTrue(db.findAllActivityAndFaildTask("BOX1").isEmpty());
    }

    @Test
    public void safeBoxRecordsMergeLocalAndRemote() throws Exception {
        File local = File.createTempFile("photo", ".jpg");
        FileCommonBean bean = new FileCommonBean();
        bean.setName("photo.jpg");
        bean.setLocalPath(local.getAbsolutePath());
        bean.setSize(10);
        // A record with only a local path is inserted and the call returns true.
        assertTrue(db.insertOrUpdateSafeBoxTable("TAG", new SafeBoxFileTable(bean, "TAG")));

        FileCommonBean remote = new FileCommonBean();
        remote.setName("photo.jpg");
        remote.setPath("/safebox/photo.jpg");
        // A record with the same name but only a remote path returns false, yet it is merged into
        // the existing row: the row keeps the local path and gains the remote path.
        assertFalse(db.insertOrUpdateSafeBoxTable("TAG", new SafeBoxFileTable(remote, "TAG")));

        List<SafeBoxFileTable> rows = db.querySafeBoxTableByBoxTag("TAG");
        assertEquals(1, rows.size());
        assertEquals(local.getAbsolutePath(), rows.get(0).getLocalPath());
        assertEquals("/safebox/photo.jpg", rows.get(0).getRemotePath());
        // After the merge the action type is 0, and queryOnlyRemoteSafeBoxTable still returns this
        // one row.
        assertEquals(0, rows.get(0).getActionType());
        assertEquals(1, db.queryOnlyRemoteSafeBoxTable("TAG").size());
    }

    @Test
    public void shareDownloadTasksAreFoundAgain() {
        ShareFileEntity file = new ShareFileEntity();
        file.setName("c.pdf");
        file.setMd5("md5c");
        file.setPath("/share/c.pdf");
        file.setLength(300);
        ShareTaskInfoTable item = new ShareTaskInfoTable();
        item.setBoxCode("BOX1");
        item.setShareCode("S1");
        item.setShareInfo(file);
        item.setLocalPath("/sdcard/share/");
        item.setTempName(".c.pdf_temp");
        item.setState(3);
        // The size of 300 found later comes from the ShareFileEntity length, because the item
        // never sets a size directly.
        assertNotNull(db.insertOrUpdateShareTaskDb(item));

        // Lookup by share code, md5 and name returns the row just saved, with the same id.
        ShareTaskInfoTable found = db.findShareTask("S1", "md5c", "c.pdf");
        assertEquals(item.getId(), found.getId());
        assertEquals(300, found.getSize());
        assertEquals(3, found.getState());
        assertTrue(db.hasShareTaskWithSameTempName("/sdcard/share/", ".c.pdf_temp"));

        // Saving the found row with state 6 updates it in place: the share code still lists one
        // task, now in state 6.
        found.setState(6);
        db.insertOrUpdateShareTaskDb(found);
        List<ShareTaskInfoTable> all = db.findAllShareTaskByShareCode("S1");
        assertEquals(1, all.size());
        assertEquals(6, all.get(0).getState());
    }

    @Test
    public void webHistoryIsKeptListedAndDeleted() {
        WebHistoryTable first = new WebHistoryTable("A", "https://a.example", "BOX1");
        first.setCreateTime(1000L);
        WebHistoryTable second = new WebHistoryTable("B", "https://b.example", "BOX1");
        second.setCreateTime(2000L);
        db.insertWebHistoryTable(first);
        db.insertWebHistoryTable(second);

        List<WebHistoryTable> all = db.queryWebHistoryAll();
        assertEquals("B", all.get(0).getTitle()); // newest first
        assertEquals(1, db.queryWebHistoryOne("https://a.example").size());

        // first.getId() is set by insertWebHistoryTable, since the test never assigns it, and
        // deleting by that id removes the row for that URL.
        db.deleteWebHistoryById(first.getId());
        assertTrue(db.queryWebHistoryOne("https://a.example").isEmpty());
        db.deleteWebHistoryAll();
        assertTrue(db.queryWebHistoryAll().isEmpty());
    }
}
