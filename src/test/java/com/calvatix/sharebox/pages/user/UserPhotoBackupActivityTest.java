/*
 * Checks that on the photo backup page, tapping the confirmation popup's mask after switching
 * automatic backup off leaves both the stored sync config and the switch set to on.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo backup page: turning automatic backup off asks first. */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoBackupActivityTest {

    @Test
    public void tappingTheMaskKeepsAutoBackupOnAsStored() throws Exception {
        BoxTestSupport.connected();
        UserPhotoBackupActivity page = Robolectric.buildActivity(UserPhotoBackupActivity.class).setup().get();
        click(page, R.id.switch_button_auto_backup);   // on, and stored
        click(page, R.id.switch_button_auto_backup);   // off: the popup asks first
        // Tapping the mask leaves the popup without confirming the switch-off.
        click(page, R.id.mask);
        // The stored config is read back through JCBoxManager, not from the switch, so both the
        // saved and the shown state are checked.
        assertTrue(JCBoxManager.getInstance().findCurrSyncConfig().isAutoSync());
        assertTrue(((SwitchButton) page.findViewById(R.id.switch_button_auto_backup)).isChecked());
    }
}
