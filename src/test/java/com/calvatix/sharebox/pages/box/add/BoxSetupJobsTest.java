/*
 * Covers the first two steps of adding a box that has no administrator yet. One test puts a box on
 * the LAN, grants location and turns Bluetooth on. It waits for the search list to show the box
 * and checks that tapping the first row starts BoxBindActivity with that box's code. The other
 * test logs a cloud user in and opens the bind page directly with the entity the search would
 * pass. It taps bind-as-admin, then renames the box and expects the new name as the rename page's
 * result.
 */
package com.calvatix.sharebox.pages.box.add;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.BoxEditRemarkActivity;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new box (no administrator yet) is found on the LAN, bound as administrator and renamed. */
@RunWith(RobolectricTestRunner.class)
public class BoxSetupJobsTest {

    @Test
    public void findsTheBoxOnTheLanAndOpensItsBindPage() throws Exception {
        BoxOwner.onLan();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.PermissionGroups.LOCATION_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BoxSearchActivity page = Robolectric.setupActivity(BoxSearchActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        // The wait needs an adapter that holds more than one item before the first child is
        // tapped.
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 15_000);
        Screens.tap(Screens.laidOut(list).getChildAt(0));
        // Under Robolectric the tap does not really start the next activity; the shadow records
        // the intent, and the test inspects that intent.
        Intent bind = shadowOf(page).getNextStartedActivity();
        assertEquals(BoxBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(BoxTestSupport.BOX_CODE, ((UserBoxEntity) bind.getSerializableExtra("UserBoxEntity")).getCode());
    }

    @Test
    public void bindsTheBoxAsAdminThenRenamesIt() throws Exception {
        BoxOwner.onLan();
        CloudUser.login("13700000081");
        UserBoxEntity found = new UserBoxEntity();   // as the search hands it on
        found.setCode(BoxTestSupport.BOX_CODE);
        // Code and group are the only fields set on the entity handed to the bind page.
        found.setGroup(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BoxBindActivity.class).putExtra("UserBoxEntity", found);
        Screens.tap(Robolectric.buildActivity(BoxBindActivity.class, open).setup().get().findViewById(R.id.atv_bind_admin));

        BoxEditRemarkActivity page = Robolectric.setupActivity(BoxEditRemarkActivity.class);
        ((EditText) page.findViewById(R.id.et_name)).setText("书房盒子");
        // The done button is tapped again on each poll until the page finishes, because the rename
        // is refused until the cloud bind has landed. The isFinishing check keeps the test from
        // tapping a page that is already closing.
        pumpUntil(() -> {
            if (!page.isFinishing()) {
                Screens.tap(page.findViewById(R.id.tv_done));   // answered 未绑定 until the cloud bind landed
            }
            return page.isFinishing();
        }, 15_000);
        // The new name goes back to the caller in the "result" extra.
        assertEquals("书房盒子", shadowOf(page).getResultIntent().getStringExtra("result"));
    }
}
