/*
 * Checks that confirming the share dialog sends a create request to the connected box. The intent
 * describes one five-byte file: count, total size, JSON path list and first file name. The test
 * types a message, taps done, then polls the box's received URIs for the share-code create call.
 */
package com.calvatix.sharebox.pages.share;

import android.content.Intent;
import android.widget.EditText;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share dialog asks the connected box for a share code of the chosen files. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

    @Test
    public void createsShareCodeOnTheBox() throws Exception {
        BoxTestSupport.connected();
        BoxTestSupport.putFile("/file/a.txt", "hello");
        // Size 5 matches the five bytes of "hello", and count 1 matches the single path in the
        // array.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra("count", 1).putExtra("size", 5L)
                .putExtra("files", "[\"/file/a.txt\"]").putExtra("firstFileName", "a.txt");
        ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_share_content)).setText("给你");
        Screens.tap(activity.findViewById(R.id.iv_done));

        BoxTestSupport.pumpUntil(() -> {
            // box() declares a checked exception that the polling lambda cannot throw, so it is
            // rethrown unchecked.
            try {
                return BoxTestSupport.box().getReceivedUris().contains("jcnas://box/v1/shareCode/create");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 15_000);
    }
}
