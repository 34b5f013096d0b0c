/*
 * Drives the app's box file calls in AliceManager against the local box server and checks each
 * outcome in the JSON reply or directly on the box disk. Every test connects first, seeds files
 * with putFile, sends each request through call, which runs the main looper until the observer
 * reports finish, and then reads the result back with boxFile or the box state. The box and its
 * root folder are kept for the whole run, so each test works in its own folder under /file and
 * files from earlier tests stay in place.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.box.BoxStandIn;

/** File jobs on a connected box: list, search, make/rename/move/copy/delete, favourites, recycle bin, storage, box info. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class BoxFileOpsTest {
    /**
     * The box returned by connected(); the same object for every test, because
     * BoxTestSupport.box() creates it only once.
     */
    private BoxStandIn box;

    /**
     * Runs before each test: it re-arms EventBus, logs in, discovers the box and waits until it is
     * the current box, so each request below goes to it.
     */
    @Before
    public void setUp() throws Exception {
        box = connected();
    }

    /**
     * Collects the "name" field of each entry of the reply's "list" array, in reply order, so
     * tests can compare listings as plain lists.
     */
    private static List<String> names(JSONObject data) throws Exception {
        JSONArray list = data.getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void listFolder() throws Exception {
        // The files are written b before a, so the expected a-then-b order shows that the listing
        // does not follow creation order.
        putFile("/file/list/b.txt", "bb");
        putFile("/file/list/a.txt", "a");
        // data() fails the test unless the reply code is 0; "total" counts both files in the
        // folder.
        JSONObject data = call(o -> AliceManager.ls("/file/list", 0, 50, 0, "", o)).data();
        assertEquals(2, data.getInt("total"));
        assertEquals(List.of("a.txt", "b.txt"), names(data));
    }

    @Test
    public void searchByName() throws Exception {
        putFile("/file/search/holiday-beach.jpg", "x");
        putFile("/file/search/work.pdf", "y");
        // The query is upper case and the file name lower case, so a match shows that the search
        // ignores case; work.pdf must not appear.
        JSONObject data = call(o -> AliceManager.searchFileName("HOLIDAY", 0, 50, 0, o)).data();
        assertEquals(List.of("holiday-beach.jpg"), names(data));
    }

    @Test
    public void makeRenameMoveCopyDelete() throws Exception {
        // Each step calls data() to require success before looking at the disk, so a failed
        // request stops the test at that step.
        call(o -> AliceManager.md("/file/ops/dir", o)).data();
        assertTrue(boxFile("/file/ops/dir").isDirectory());

        putFile("/file/ops/one.txt", "1");
        call(o -> AliceManager.rename("/file/ops/one.txt", "/file/ops/two.txt", o)).data();
        assertTrue(boxFile("/file/ops/two.txt").isFile());

        // The move takes a list of sources and a target folder: afterwards two.txt is only inside
        // dir.
        call(o -> AliceManager.mv(Collections.singletonList("/file/ops/two.txt"), "/file/ops/dir", o)).data();
        assertTrue(boxFile("/file/ops/dir/two.txt").isFile());
        assertFalse(boxFile("/file/ops/two.txt").exists());

        // Copying back to /file/ops leaves two files, one in each folder, which the next two
        // checks confirm.
        call(o -> AliceManager.cp(Collections.singletonList("/file/ops/dir/two.txt"), "/file/ops", o)).data();
        assertTrue(boxFile("/file/ops/two.txt").isFile());
        assertTrue(boxFile("/file/ops/dir/two.txt").isFile());

        call(o -> AliceManager.rm("/file/ops/two.txt", o)).data();
        assertFalse(boxFile("/file/ops/two.txt").exists());
    }

    @Test
    public void renameOntoExistingNameFails() throws Exception {
        putFile("/file/clash/a.txt", "a");
        putFile("/file/clash/b.txt", "b");
        // data() is not called here because that would fail the test on a non-zero code; the raw
        // Result lets the test check the error code.
        BoxTestSupport.Result r = call(o -> AliceManager.rename("/file/clash/a.txt", "/file/clash/b.txt", o));
        assertEquals(1004, r.code);
        // The target keeps its content "b", so a refused rename does not overwrite the existing
        // file.
        assertEquals("b", new String(java.nio.file.Files.readAllBytes(boxFile("/file/clash/b.txt").toPath())));
    }

    @Test
    public void favourites() throws Exception {
        putFile("/file/fav/star.jpg", "s");
        call(o -> AliceManager.fav("/file/fav/star.jpg", o)).data();
        // The favourite list is read back through the app; unfav is then checked on the box's own
        // state rather than through another listing.
        assertTrue(names(call(o -> AliceManager.getFav(0, 50, null, o)).data()).contains("star.jpg"));
        call(o -> AliceManager.unfav("/file/fav/star.jpg", o)).data();
        assertFalse(box.getState().isFavourite("/file/fav/star.jpg"));
    }

    @Test
    public void recycleBinRestoreAndPurge() throws Exception {
        putFile("/file/bin/keep.txt", "k");
        putFile("/file/bin/gone.txt", "g");
        // With false the files go to the recycle bin: the bin listing below returns both, each
        // with its original path and a uri.
        call(o -> AliceManager.rmls(List.of("/file/bin/keep.txt", "/file/bin/gone.txt"), false, o)).data();
        JSONArray trash = call(o -> AliceManager.lsTrashNew("trash", 0L, null, null, 0L, o)).data().getJSONArray("list");
        String keepUri = null;
        String goneUri = null;
        // Bin entries are matched by original path, because restore and purge take the entry's
        // uri, not the path.
        for (int i = 0; i < trash.length(); i++) {
            JSONObject t = trash.getJSONObject(i);
            if (t.getString("path").equals("/file/bin/keep.txt")) keepUri = t.getString("uri");
            if (t.getString("path").equals("/file/bin/gone.txt")) goneUri = t.getString("uri");
        }
        // keepUri and goneUri are reassigned in the loop, so they are copied into locals that the
        // lambdas can capture.
        String restore = keepUri;
        call(o -> AliceManager.unrmNew(Collections.singletonList(restore), o)).data();
        assertTrue(boxFile("/file/bin/keep.txt").isFile());
        String purge = goneUri;
        // With true the entry is removed for good; restoring the same uri then returns 1002 and
        // the file stays absent on disk.
        call(o -> AliceManager.rmlsNew(Collections.singletonList(purge), true, o)).data();
        assertEquals(1002, call(o -> AliceManager.unrmNew(Collections.singletonList(purge), o)).code);
        assertFalse(boxFile("/file/bin/gone.txt").exists());
    }

    @Test
    public void storageList() throws Exception {
        JSONObject inner = call(o -> AliceManager.getStorageList(null, o)).data().getJSONObject("inner");
        // The box reports /file as its first storage root; total space must be at least the free
        // space.
        assertEquals("/file", inner.getJSONArray("roots").getJSONObject(0).getString("path"));
        assertTrue(inner.getLong("totalSpace") >= inner.getLong("freeSpace"));
    }

    @Test
    public void boxInfo() throws Exception {
        JSONObject data = call(AliceManager::getBoxInfo).data();
        assertEquals(BOX_CODE, data.getString("boxCode"));
        // hport in the reply equals the port the local box server listens on.
        assertEquals(box.getPort(), data.getInt("hport"));
    }
}
