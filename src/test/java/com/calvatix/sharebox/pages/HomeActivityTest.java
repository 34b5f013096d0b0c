/*
 * Drives HomeActivity under Robolectric against the box started by BoxTestSupport.connected, whose
 * files are placed with putFile and read back with boxFile. open launches the activity on the page
 * named by its fragmentTag extra; row, awaitRow and inOrder find file-list rows by name so the
 * tests can tap through folders, tabs, search, the sort popup and the new-folder form. Rows and
 * dialogs appear only after asynchronous work, so each check polls with pumpUntil and a timeout
 * instead of asserting once. open, row and awaitRow are package-visible statics so other test
 * classes reuse them.
 */
package com.calvatix.sharebox.pages;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.box.BoxStandIn;

/** The home dashboard and the file tab (my space, shared space, USB disks, search, sort, new folder). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The tag goes into the fragmentTag extra and picks the page shown once setup() returns;
     * JCLoadManager is initialised first on every open.
     */
    static HomeActivity open(String tag) {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentTag", tag);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The shown row of the file list whose name is the given one, or null. */
    static View row(HomeActivity home, String name) {
        return Screens.row(home.findViewById(R.id.rv_catalog), name);
    }

    static void awaitRow(HomeActivity home, String name) throws InterruptedException {
        // Rows appear only after the list is filled, so this polls for up to 10 s instead of
        // checking once.
        pumpUntil(() -> row(home, name) != null, 10_000);
    }

    @Test
    public void dashboardShowsTheConnectedBox() throws Exception {
        BoxStandIn box = connected();
        HomeActivity home = open(HomeActivity.FRAGMENT_MAIN);
        // the dashboard reads the box's storage when the connection comes up
        int before = box.getReceivedUris().size();
        // Calling connected() again brings the connection up while the dashboard is open, which is
        // what should trigger the storage request counted after before.
        connected();
        TextView name = home.findViewById(R.id.tv_box_name);
        // Both must hold: the shown name equals the current connection's display text, and a
        // storage/getStorageList request arrived after before, so a request made earlier does not
        // count.
        pumpUntil(() -> JCBoxManager.getInstance().findCurrConn().getDisplay().contentEquals(name.getText())
                && box.getReceivedUris().subList(before, box.getReceivedUris().size()).stream()
                .anyMatch(u -> u.endsWith("storage/getStorageList")), 10_000);
        ImageView state = home.findViewById(R.id.iv_box_connect);
        // getCreatedFromResId tells which resource the drawable came from, so the connected icon
        // is checked without comparing images.
        assertEquals(R.mipmap.connect_success, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void browsesMyFoldersThenTheSharedSpace() throws Exception {
        connected();
        // Trip shows as a folder row because the file sits inside it.
        putFile("/file/Trip/day1.jpg", "x");
        putFile("/share/family-list.txt", "milk");
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        awaitRow(home, "Trip");
        Screens.tap(row(home, "Trip"));
        awaitRow(home, "day1.jpg");

        // Back steps from Trip up to the top of the space rather than leaving the screen, so Trip
        // shows again.
        home.onBackPressed();
        awaitRow(home, "Trip");
        // The centre tab lists the shared space, whose root holds family-list.txt.
        Screens.tap(home.findViewById(R.id.rb_tab_center));
        awaitRow(home, "family-list.txt");
    }

    @Test
    public void searchFindsAFileInAnyFolder() throws Exception {
        connected();
        // The file is two folders deep, so finding it shows the search reaches beyond the current
        // folder.
        putFile("/file/Notes/deep/holiday-plan.txt", "plan");
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        Screens.tap(home.findViewById(R.id.iv_button_search));
        // The search field exists only after the tap, so it is polled for.
        pumpUntil(() -> home.findViewById(R.id.et_search) != null, 5_000);
        EditText query = home.findViewById(R.id.et_search);
        query.setText("holiday");
        // The keyboard's search action is what starts the query.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRow(home, "holiday-plan.txt");
    }

    /** Whether the file list shows these names in this order. */
    static boolean inOrder(HomeActivity home, String... names) {
        RecyclerView list = home.findViewById(R.id.rv_catalog);
        // last starts at -1 so a first row found at child index 0 still passes.
        int last = -1;
        for (String name : names) {
            View row = row(home, name);
            // A missing row, or one not after the previous name in child order, fails; child
            // positions 0, 2, 1 fail at the third name.
            if (row == null || list.indexOfChild(row) <= last) {
                return false;
            }
            last = list.indexOfChild(row);
        }
        return true;
    }

    @Test
    public void listsNewestFirstThenSortsByNameAndKeepsIt() throws Exception {
        connected();
        JCConfig.getInstance().saveInt("sort_type", 12);   // by time, newest first
        long now = System.currentTimeMillis();
        // Modified 1, 3 and 2 seconds ago, so newest first gives apple, cherry, berry.
        putFile("/file/apple.txt", "a").setLastModified(now - 1000);
        putFile("/file/berry.txt", "b").setLastModified(now - 3000);
        putFile("/file/cherry.txt", "c").setLastModified(now - 2000);
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        pumpUntil(() -> inOrder(home, "apple.txt", "cherry.txt", "berry.txt"), 10_000);
        Screens.tap(home.findViewById(R.id.iv_button_sort));
        // The sort menu is a PopupWindow, read from the application shadow as the latest one
        // shown.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_sort_name));
        // The new type is stored as soon as name is tapped; 12 is only the fallback for a missing
        // key.
        assertEquals(22, JCConfig.getInstance().getInt("sort_type", 12));   // by name, Z to A
        // Z to A gives cherry, berry, apple, and the list must reorder without reopening the
        // screen.
        pumpUntil(() -> inOrder(home, "cherry.txt", "berry.txt", "apple.txt"), 10_000);
    }

    @Test
    public void createsAFolderFromThePlusMenu() throws Exception {
        AccountTestSupport.signIn("13900000951", null);   // online, so the only message is the box's
        connected();
        putFile("/file/Holidays/plan.txt", "p");   // a folder of that name is there already
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        Screens.tap(home.findViewById(R.id.main_center_im));
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_my_box_manu);
        // Waits until all six menu entries are bound before one is picked by index.
        pumpUntil(() -> menu.getChildCount() == 6, 5_000);
        Screens.tap(menu.getChildAt(4));   // image, video, music, document, new folder, scan
        // The name form appears after the tap, so the test waits until et_name exists and is
        // shown.
        pumpUntil(() -> home.findViewById(R.id.et_name) != null && home.findViewById(R.id.et_name).isShown(), 5_000);

        // an empty name cannot be sent
        TextView done = home.findViewById(R.id.tv_done);
        assertFalse(done.isEnabled());
        // The faded colour of the disabled Done is kept to compare against after typing.
        int faded = done.getCurrentTextColor();
        ((EditText) home.findViewById(R.id.et_name)).setText("Holidays");
        assertNotEquals(faded, done.getCurrentTextColor());   // Done looks usable once there is a name
        Screens.tap(home.findViewById(R.id.tv_done));
        // the box refuses the name: its message shows, the spinner closes and another name can be sent
        pumpUntil(() -> "already exists".equals(AccountTestSupport.lastToast()) && !ShadowDialog.getLatestDialog().isShowing()
                && home.findViewById(R.id.tv_done).isEnabled(), 10_000);
        Thread.sleep(1000);   // Done takes one tap a second
        ((EditText) home.findViewById(R.id.et_name)).setText("Trips");
        Screens.tap(home.findViewById(R.id.tv_done));
        // boxFile gives the local File behind a box path, which must become a directory once the
        // box creates the folder.
        File made = boxFile("/file/Trips");
        // The spinner must also close, so the request has completed, not merely the folder been
        // made.
        pumpUntil(() -> made.isDirectory() && !ShadowDialog.getLatestDialog().isShowing(), 10_000);
    }

    @Test
    public void aFolderNameComposedWithASpaceIsTyped() throws Exception {
        connected();
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        Screens.tap(home.findViewById(R.id.main_center_im));
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_my_box_manu);
        pumpUntil(() -> menu.getChildCount() == 6, 5_000);
        Screens.tap(menu.getChildAt(4));   // new folder
        pumpUntil(() -> home.findViewById(R.id.et_name) != null && home.findViewById(R.id.et_name).isShown(), 5_000);
        // a keyboard hands over its composing text underlined
        SpannableString composing = new SpannableString("Trips 2024");
        // The span covers the whole text, as a keyboard's composing region does.
        composing.setSpan(new UnderlineSpan(), 0, composing.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        EditText name = home.findViewById(R.id.et_name);
        name.setText(composing);
        // The field drops the space even from composing text, so Trips 2024 is kept as Trips2024.
        assertEquals("Trips2024", name.getText().toString());
    }
}
