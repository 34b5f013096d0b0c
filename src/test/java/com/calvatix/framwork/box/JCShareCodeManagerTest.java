/*
 * Checks that JCShareCodeManager downloads the files of a share code into the phone's share
 * folder. Each test creates a real share code on the box through AliceManager.createShareCode and
 * builds the details and file entries the manager expects. It then calls createTaskListForDoTask
 * and startDownload in that order. Finally it runs the main looper until the expected file shows
 * up in getShareDir and compares its bytes.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.sharebox.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J8: files shared by a share code are downloaded into the phone's share folder. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCShareCodeManagerTest {

    @Test
    public void shareCodeFilesAreDownloaded() throws Exception {
        // There is no @Before here, so each test connects for itself.
        connected();
        File onBox = putFile("/file/sh/s.txt", "shared with you");
        // In both tests the first argument matches the number of paths in the JSON array and the
        // second their summed byte length; the reply's shareCode identifies the share in all later
        // calls.
        String code = call(o -> AliceManager.createShareCode(1, onBox.length(), "[\"/file/sh/s.txt\"]", "", -1, o))
                .data().getString("shareCode");

        ShareCodeDetailsEntity details = new ShareCodeDetailsEntity();
        details.setBoxCode(BoxTestSupport.BOX_CODE);
        details.setShareCode(code);
        details.setCreatorName("alice");
        List<ShareFileEntity> files = new ArrayList<>();
        // Name, path and md5 come from the file written on the box, so the entry describes exactly
        // what the box serves.
        files.add(shareFile(onBox, "/file/sh/"));
        JCShareCodeManager manager = JCShareCodeManager.getInstance();
        // The task list is built before the download starts; startDownload gets the same box code,
        // share code and creator name as the details.
        manager.createTaskListForDoTask(details, files);
        manager.startDownload(null, BoxTestSupport.BOX_CODE, code, "alice");

        // Completion is seen only as the file appearing in the share folder, which is polled for
        // up to 20 seconds before the test fails.
        File got = new File(manager.getShareDir(), "s.txt");
        pumpUntil(got::isFile, 20_000);
        assertEquals("shared with you", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileListedTwiceDoesNotStopTheQueue() throws Exception {
        connected();
        File twice = putFile("/file/sh2/twice.txt", "listed twice");
        File after = putFile("/file/sh2/zafter.txt", "comes after");
        String code = call(o -> AliceManager.createShareCode(2, twice.length() + after.length(),
                "[\"/file/sh2/twice.txt\",\"/file/sh2/zafter.txt\"]", "", -1, o)).data().getString("shareCode");

        ShareCodeDetailsEntity details = new ShareCodeDetailsEntity();
        details.setBoxCode(BoxTestSupport.BOX_CODE);
        details.setShareCode(code);
        details.setCreatorName("alice");
        List<ShareFileEntity> files = new ArrayList<>();
        // twice.txt is listed twice, once for each of its two appearances, and zafter.txt comes
        // last, so zafter arriving shows the queue went on past the duplicate.
        for (File f : new File[] {twice, twice, after}) {
            files.add(shareFile(f, "/file/sh2/"));
        }
        JCShareCodeManager manager = JCShareCodeManager.getInstance();
        manager.createTaskListForDoTask(details, files);
        manager.startDownload(null, BoxTestSupport.BOX_CODE, code, "alice");

        File got = new File(manager.getShareDir(), "zafter.txt");
        pumpUntil(got::isFile, 20_000);
        assertEquals("comes after", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    /** The share's entry for a file put on the box in boxDir. */
    private static ShareFileEntity shareFile(File onBox, String boxDir) {
        ShareFileEntity file = new ShareFileEntity();
        file.setName(onBox.getName());
        file.setPath(boxDir + onBox.getName());
        // The md5 is computed from the box copy, so it matches the bytes the download will
        // receive.
        file.setMd5(FileUtil.getFileMd5(onBox));
        file.setLength(onBox.length());
        return file;
    }
}
