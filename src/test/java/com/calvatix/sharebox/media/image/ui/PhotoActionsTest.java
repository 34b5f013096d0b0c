/*
 * Checks that the viewer's "more" menu renames and deletes a photo on the connected box. view puts
 * a four-byte file at the box path, hands the viewer a single bean with that path and starts it;
 * more opens the popup and taps the entry with the given label. Each test then answers the dialog
 * that follows and polls the box file through boxFile until the change shows.
 */
package com.calvatix.sharebox.media.image.ui;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/** The photo being viewed is renamed or deleted from its "more" menu, on the box. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionsTest {
    /**
     * Set by view; more and the tests use it.
     */
    private MyBoxImageBrowse2Activity activity;

    private void view(String boxPath) throws Exception {
        connected();
        // "jpeg" is four bytes, matching setSize(4) below.
        putFile(boxPath, "jpeg");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        FileCommonBean photo = new FileCommonBean();
        // The name is the last path segment, for example old.jpg for /file/pics/old.jpg.
        photo.setName(boxPath.substring(boxPath.lastIndexOf('/') + 1));
        photo.setPath(boxPath);
        photo.setSize(4);
        MyApplication.getInstance().setArrayListSoftReference(Collections.singletonList(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowse2Activity.class)
                .putExtra("image_selected_path", boxPath);
        activity = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, intent).setup().get();
        pumpUntil(() -> true, 100);
    }

    /** Opens "more" and picks the entry whose label starts with the given text. */
    private void more(String label) throws Exception {
        Screens.tap(activity.findViewById(R.id.iv_more));
        // the menu opens 100 ms later
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        // Entries are children of ll_container; each label is matched by prefix, so an entry with
        // more text after the given start still matches.
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.tv_text);
            // Children without a tv_text are skipped; the first match is tapped and the search
            // ends there.
            if (text != null && text.getText().toString().startsWith(label)) {
                Screens.tap(items.getChildAt(i));
                return;
            }
        }
        // Reaching here means no entry matched, which fails the test.
        throw new AssertionError("no action " + label);
    }

    @Test
    public void renamesTheViewedPhoto() throws Exception {
        view("/file/pics/old.jpg");
        File old = boxFile("/file/pics/old.jpg");
        more(activity.getString(R.string.rename));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("new");
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        File renamed = boxFile("/file/pics/new.jpg");
        // Polls for up to 10 s until new.jpg exists and old.jpg is gone.
        pumpUntil(() -> renamed.isFile() && !old.exists(), 10_000);
    }

    @Test
    public void deletesTheViewedPhotoAfterConfirming() throws Exception {
        view("/file/pics/gone.jpg");
        File gone = boxFile("/file/pics/gone.jpg");
        more(activity.getString(R.string.delete));
        // btn_right confirms the delete dialog; without it the file stays.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        pumpUntil(() -> !gone.exists(), 10_000);
    }
}
