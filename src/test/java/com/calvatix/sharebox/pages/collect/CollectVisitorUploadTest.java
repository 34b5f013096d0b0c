/*
 * Checks the visitor's upload to a collect code. The creator connects as the box's admin and makes
 * a code with a password, and then a second mobile logs in on the cloud.
 * CollectCodeDetailsActivity asks for the password in a dialog, and once it is accepted the
 * confirm button becomes the upload button. Tapping that button starts the system chooser, which
 * the test answers with a local file URI. The upload must arrive in the code's folder on the box
 * with the same contents.
 */
package com.calvatix.sharebox.pages.collect;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCCollectManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A visitor gives the collect code's password and uploads a file into the code's folder on the box. */
@RunWith(RobolectricTestRunner.class)
public class CollectVisitorUploadTest {

    @Test
    public void visitorWithThePasswordUploadsAFile() throws Exception {
        BoxOwner.connectedAs("13700000093");
        String pd = JCCollectManager.getInstance().getEncodePassword("1234");   // as CollectCreateActivity sends it
        String code = call(o -> AliceManager.createCollectCode("作业", pd, 0, o)).data().getString("collectCode");
        // Logging in a second mobile makes the upload come from a visitor and not from the
        // creator.
        CloudUser.login("13700000094");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectCodeDetailsActivity.class).putExtra("CollectCode", code);
        CollectCodeDetailsActivity page = Robolectric.buildActivity(CollectCodeDetailsActivity.class, open).setup().get();
        // The password dialog shows only after the code's details load, so the test waits for it.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15_000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.et_content)).setText("1234");
        TextView upload = page.findViewById(R.id.tv_btn_confirm);
        // The button is tapped only once it is visible and shows the upload label, which is when
        // the password has been accepted.
        pumpUntil(() -> upload.getVisibility() == View.VISIBLE && page.getString(R.string.upload).contentEquals(upload.getText()), 15_000);
        Screens.tap(upload);

        // the system file chooser hands back a file of the phone
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "homework.txt");
        Files.write(local.toPath(), "my homework".getBytes(StandardCharsets.UTF_8));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The test answers the chooser with a file URI, as the system chooser would hand back a
        // phone file.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        // Uploads land in the code's own folder under /file/收集.
        File onBox = BoxTestSupport.boxFile("/file/收集/" + code + "/homework.txt");
        // A matching length ends the wait, and the contents are compared afterwards.
        pumpUntil(() -> onBox.isFile() && onBox.length() == local.length(), 20_000);
        assertEquals("my homework", new String(Files.readAllBytes(onBox.toPath()), StandardCharsets.UTF_8));
    }
}
