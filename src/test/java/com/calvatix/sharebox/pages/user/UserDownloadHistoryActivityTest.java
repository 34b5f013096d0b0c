/*
 * Checks that the downloads page lists files that are in the phone's download folder. openListing
 * grants storage access, writes a small file into the folder, builds the page and pumps until the
 * adapter holds that file. The second test waits for the first load to end, then posts a
 * TASK_FINISH event for a download whose folder path has no trailing separator, and expects the
 * page to add that file.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Files downloaded to the phone are listed on the downloads page. */
@RunWith(RobolectricTestRunner.class)
public class UserDownloadHistoryActivityTest {

    /** Puts report.pdf into the download folder, opens the page and waits until it lists the file. */
    private static UserDownloadHistoryActivity openListing(File report) throws Exception {
        // Granted before the page is built, so the page can reach the folder while it loads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        // mkdirs covers a first run, when the download folder does not exist yet.
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[]{1, 2, 3, 4});

        UserDownloadHistoryActivity page = Robolectric.buildActivity(UserDownloadHistoryActivity.class).setup().get();
        // File equality compares paths, so the listed entry must have the same path as report.
        pumpUntil(() -> adapter(page).getItems().contains(report), 10_000);
        return page;
    }

    /**
     * The cast fails if the list's adapter is ever of another type.
     */
    private static UserDownloadHistoryActivity.FileListAdapter adapter(UserDownloadHistoryActivity page) {
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        return (UserDownloadHistoryActivity.FileListAdapter) list.getAdapter();
    }

    @Test
    public void listsFilesDownloadedToThePhone() throws Exception {
        openListing(new File(JCDirectoryUtil.getFileDownloadRootDir(), "report.pdf"));
    }

    @Test
    public void listsAFinishedDownloadWhoseFolderHasNoTrailingSeparator() throws Exception {
        File dir = new File(JCDirectoryUtil.getFileDownloadRootDir());
        UserDownloadHistoryActivity page = openListing(new File(dir, "report.pdf"));
        // The loading spinner is hidden once the page's first scan has ended.
        pumpUntil(() -> page.findViewById(R.id.mpb_loading).getVisibility() != View.VISIBLE, 10_000);
        long settled = System.currentTimeMillis() + 500;
        // Waits a further half second after the spinner goes, so the event is posted well after
        // the first load; the 5 s limit only caps this wait.
        pumpUntil(() -> System.currentTimeMillis() > settled, 5_000);

        // a download task that was given the folder without a trailing separator finishes
        TaskInfoTable task = new TaskInfoTable();
        task.setTaskType(TaskStates.TYPE_DOWNLOAD);
        // File.getPath never ends in a separator, so joining this path with the task's name must
        // add one.
        task.setLocalPath(dir.getPath());
        task.setName("minutes.pdf");
        JCEvent<TaskInfoTable> finished = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_FINISH);
        finished.setData(task);
        JCEventManager.post(finished);
        // The expected entry is built with new File(dir, name), which adds the separator itself.
        pumpUntil(() -> adapter(page).getItems().contains(new File(dir, "minutes.pdf")), 5_000);
    }
}
