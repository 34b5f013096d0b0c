/*
 * Checks that a photo stored only on the phone is cast through the phone. The preview is opened on
 * a bean that has only a local path, and the upload button is tapped. The test then waits, in
 * order, for the TV to fetch the 4-byte file and for JcrcManager to drop the callback keyed by the
 * download URL. Last, it checks that the showing path starts with /controller/.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertTrue;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.common.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.tvbox.TvBoxStandIn;

/** A phone photo cast to the TV is fetched by the TV from the phone's own server. */
@RunWith(RobolectricTestRunner.class)
public class JcrcPhoneMediaCastTest {

    @Test
    public void phonePhotoIsFetchedFromThePhone() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(f.toPath(), new byte[]{7, 7, 7, 7});
        FileCommonBean photo = new FileCommonBean();
        photo.setName("p.jpg");
        // Only a local path is set and no box path, so the photo exists only in the app's cache
        // directory.
        photo.setLocalPath(f.getAbsolutePath());
        ArrayList<FileCommonBean> photos = new ArrayList<>();
        photos.add(photo);

        JcrcImagePreviewActivity activity = JcrcImagePreviewActivityTest.open(photos, 0);
        BoxTestSupport.pumpUntil(() -> tv.getShowing() != null
                && tv.getShowing().optString("currentFile").contains("p.jpg"), 10_000);
        Screens.tap(activity.findViewById(R.id.rl_upload));
        // The TV's fetch record is matched by the prefix p.jpg:4:, which is the name and the 4
        // bytes written above.
        BoxTestSupport.pumpUntil(() -> tv.getFetched().stream().anyMatch(s -> s.startsWith("p.jpg:4:")), 10_000);
        // Waits until no callback is registered under this download URL, so the assertion reads
        // the showing state after the answer was handled.
        BoxTestSupport.pumpUntil(() -> !JcrcManager.getInstance().hasActionCallback(
                JcrcManager.getInstance().buildDownloadUrl("p.jpg", null)), 10_000);

        assertTrue(new JSONObject(tv.getShowing().optString("currentFile")).optString("path").startsWith("/controller/"));
    }
}
