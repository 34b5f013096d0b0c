/*
 * Checks that turning the auto-backup switch off on the settings page ends a backup that is
 * already running. The test connects a box, creates a camera photo and holds the box's uploads, so
 * the backup task stays in JCTaskManager's doing list. It then turns auto sync on, starts the
 * backup, taps the switch and confirms in its popup. It passes once the task leaves the doing
 * list, the box has received rmUploadList and the stored config has auto sync off. The finally
 * block releases the hold even if a wait or assertion fails.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.calvatix.framwork.backup.JCBackupManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.box.BoxStandIn;

/** Turning automatic photo backup off on the settings page stops the backup that is running. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupOffTest {

    /**
     * True while any task in the doing list has the auto-backup source type; other uploads, such
     * as SOURCE_TYPE_UPLOAD_MAIN ones, do not count.
     */
    private static boolean backupRunning() {
        return JCTaskManager.getInstance().getDoingList().stream()
                .anyMatch(t -> TaskStates.SOURCE_TYPE_AUTO_BACKUP.equals(t.getSourceType()));
    }

    @Test
    public void settingsSwitchStopsTheRunningBackup() throws Exception {
        BoxStandIn box = connected();
        PhonePhotos.cameraPhoto("IMG_0005.jpg");
        box.holdUploads(true);   // a slow link: the backup stays in flight
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();   // home starts and stops the backup on the switch's event
            // Turns auto sync on in the stored config before the backup starts, so the tap
            // switches it off, which the final assertion checks.
            UserBoxSyncConfigEntity on = new UserBoxSyncConfigEntity();
            on.setAutoSync(true);
            JCBoxManager.getInstance().updateSyncConfig(BOX_CODE, on);
            JCBackupManager.getInstance().startBackUp(BOX_CODE);   // as home does once the box is connected
            // Waiting until the task is in the doing list makes the switch stop a backup in
            // flight, not one that has not started yet.
            pumpUntil(AutoBackupOffTest::backupRunning, 20_000);

            UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
            Screens.tap(settings.findViewById(R.id.switch_button_auto_backup));
            // The switch asks for confirmation in a popup window, which is read from the
            // application shadow once it exists.
            pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
            Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_button_confirm));

            // Needs both the backup task gone from the doing list and an rmUploadList request
            // recorded by the box.
            pumpUntil(() -> !backupRunning() && box.getReceivedUris().contains("jcnas://box/v1/fs/rmUploadList"), 10_000);
            assertFalse(JCBoxManager.getInstance().findSyncConfig(BOX_CODE).isAutoSync());
        } finally {
            box.holdUploads(false);
        }
    }
}
