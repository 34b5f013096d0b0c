/*
 * Checks that one safebox file is handed to another app through the system chooser. The test
 * registers a compose activity that accepts ACTION_SEND for any MIME type and writes a file into
 * the safebox folder. It then opens the list page, ticks that file's row and taps share. Finally
 * it unwraps the chooser's EXTRA_INTENT and checks both the target component and the shared stream
 * URI.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.act;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.phoneFile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One safebox item is sent to another app through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxShareJobTest {

    @Test
    public void sharesALocalItem() throws Exception {
        // ready() has to run first: it connects the box, initialises the image loader, grants
        // storage and puts a home screen on the activity stack, all before the page is built.
        SafeboxTestSupport.ready();
        // a mail app on the phone takes any file
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, sends);
        phoneFile("insurance.pdf", "policy");
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        act(page, "insurance.pdf", R.id.ll_share);
        // The intent the page starts is the chooser wrapper; the real send intent sits inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail.Compose", send.getComponent().getClassName());
        // The assertion holds only if the shared URI ends with the file's own name.
        assertEquals("insurance.pdf", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
