package com.calvatix.sharebox.pages.home;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.box.BoxStandIn;

/** Rename, move, copy, delete, favourite and download a file selected in the file tab. */
@RunWith(RobolectricTestRunner.class)
public class TabBoxFileFragmentTest {

    /**
     * Set by select, which must run before row or more is used.
     */
    private HomeActivity home;
    private View row(String name) {
        // Screens.row lays the whole list out so off-screen rows exist; it returns null until the
        // row appears, which the waits poll.
        return Screens.row(home.findViewById(R.id.rv_catalog), name);
    }

    /** Opens folder /file/{dir} in the file tab and ticks the file's row; returns the action bar. */
    private View select(String dir, String file) throws Exception {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentTag", "folder");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The folder row shows in the top listing; tapping it opens the folder, where the second
        // wait finds the file row.
        pumpUntil(() -> row(dir) != null, 10_000);
        Screens.tap(row(dir));
        pumpUntil(() -> row(file) != null, 10_000);
        // Ticking the row's check area selects the file rather than opening it; the action bar
        // popup must be showing before its content view is returned.
        Screens.tap(row(file).findViewById(R.id.v_check_click_area));
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens "more" on the action bar and picks the entry with the given label. */
    private void more(View actionBar, int label) throws Exception {
        Screens.tap(actionBar.findViewById(R.id.ll_more));
        // the menu opens 100 ms later
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_container) != null, 5_000);
        // The menu is a newer popup than the action bar, so the latest popup is read again here.
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_container);
        // Entries are matched by label text, so their order does not matter; a missing label fails
        // with an AssertionError.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.tv_text);
            if (text != null && home.getString(label).contentEquals(text.getText())) {
                Screens.tap(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no action " + home.getString(label));
    }

    private static String toast() {
        // The app's toasts use their own layout, so the text is read from its toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void renamesAFile() throws Exception {
        connected();
        File old = putFile("/file/ren/old.txt", "o");
        more(select("ren", "old.txt"), R.string.rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
        // An empty name is refused with the rename error toast and the dialog stays open, so the
        // same field and button are reused below.
        name.setText("");
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        assertEquals(home.getString(R.string.dialog_rename_err), toast());

        name.setText("new");
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        // The expected name keeps the .txt extension although only the base name was typed.
        File renamed = boxFile("/file/ren/new.txt");
        pumpUntil(() -> renamed.isFile() && !old.exists(), 10_000);
        pumpUntil(() -> row("new.txt") != null, 10_000);
    }

    @Test
    public void movesAFileToAnotherFolder() throws Exception {
        connected();
        File from = putFile("/file/mv/a.txt", "a");
        File to = new File(boxFile("/file/mvTarget"), "a.txt");
        // The target folder must exist on the box before the move.
        to.getParentFile().mkdirs();
        more(select("mv", "a.txt"), R.string.my_folder_more_menu_move);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // The folder picker is not run; its result, carrying the chosen folder under newParent, is
        // delivered straight to the home activity.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("newParent", "/file/mvTarget"));
        pumpUntil(() -> to.isFile() && !from.exists(), 10_000);
    }

    @Test
    public void copiesAFileToAnotherFolder() throws Exception {
        connected();
        File from = putFile("/file/cp/b.txt", "b");
        File to = new File(boxFile("/share/cpTarget"), "b.txt");
        to.getParentFile().mkdirs();
        more(select("cp", "b.txt"), R.string.copy_to);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("newParent", "/share/cpTarget").putExtra("displayName", "cpTarget"));
        pumpUntil(() -> to.isFile() && from.isFile(), 10_000);
    }

    @Test
    public void deletesAFileAfterConfirming() throws Exception {
        connected();
        File doomed = putFile("/file/del/c.txt", "c");
        Screens.tap(select("del", "c.txt").findViewById(R.id.ll_del));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        // Waits until both the file on the box and its list row are gone.
        pumpUntil(() -> !doomed.exists() && row("c.txt") == null, 10_000);
    }

    @Test
    public void favouritesAFile() throws Exception {
        BoxStandIn box = connected();
        putFile("/file/fav/d.txt", "d");
        Screens.tap(select("fav", "d.txt").findViewById(R.id.ll_fav));
        pumpUntil(() -> box.getState().isFavourite("/file/fav/d.txt"), 10_000);
    }

    @Test
    public void downloadsAFileToThePhone() throws Exception {
        connected();
        putFile("/file/dl2/guide.txt", "read me");
        // Granted up front so no permission screen interrupts the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        File target = new File(JCDirectoryUtil.getDownloadDir(FileUtil.getFileCategory("guide.txt")), "guide.txt");
        // Removed first so a file left over from an earlier run cannot satisfy the wait.
        target.delete();
        Screens.tap(select("dl2", "guide.txt").findViewById(R.id.ll_download));
        // Seven bytes is the length of the text "read me" written to the box.
        pumpUntil(() -> target.isFile() && target.length() == 7, 20_000);
    }
}
