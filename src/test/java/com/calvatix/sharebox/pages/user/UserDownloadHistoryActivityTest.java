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

/** P5.9: files downloaded to the phone are listed on the downloads page. */
@RunWith(RobolectricTestRunner.class)
public class UserDownloadHistoryActivityTest {

    @Test
    public void listsFilesDownloadedToThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        File dir = new File(JCDirectoryUtil.getFileDownloadRootDir());
        dir.mkdirs();
        File report = new File(dir, "report.pdf");
        Files.write(report.toPath(), new byte[]{1, 2, 3, 4});

        UserDownloadHistoryActivity page = Robolectric.buildActivity(UserDownloadHistoryActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        UserDownloadHistoryActivity.FileListAdapter adapter = (UserDownloadHistoryActivity.FileListAdapter) list.getAdapter();
        pumpUntil(() -> adapter.getItems().contains(report), 10_000);
    }

    @Test
    public void listsAFinishedDownloadWhoseFolderHasNoTrailingSeparator() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        File dir = new File(JCDirectoryUtil.getFileDownloadRootDir());
        dir.mkdirs();
        File report = new File(dir, "report.pdf");
        Files.write(report.toPath(), new byte[]{1, 2, 3, 4});
        UserDownloadHistoryActivity page = Robolectric.buildActivity(UserDownloadHistoryActivity.class).setup().get();
        UserDownloadHistoryActivity.FileListAdapter adapter =
                (UserDownloadHistoryActivity.FileListAdapter) ((RecyclerView) page.findViewById(R.id.rv_catalog)).getAdapter();
        pumpUntil(() -> adapter.getItems().contains(report) && page.findViewById(R.id.mpb_loading).getVisibility() != View.VISIBLE, 10_000);
        long settled = System.currentTimeMillis() + 500;
        pumpUntil(() -> System.currentTimeMillis() > settled, 5_000);

        // a download task that was given the folder without a trailing separator finishes
        TaskInfoTable task = new TaskInfoTable();
        task.setTaskType(TaskStates.TYPE_DOWNLOAD);
        task.setLocalPath(dir.getPath());
        task.setName("minutes.pdf");
        JCEvent<TaskInfoTable> finished = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_FINISH);
        finished.setData(task);
        JCEventManager.post(finished);
        pumpUntil(() -> adapter.getItems().contains(new File(dir, "minutes.pdf")), 5_000);
    }
}
