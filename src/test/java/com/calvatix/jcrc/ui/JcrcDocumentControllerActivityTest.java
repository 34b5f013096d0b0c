/*
 * Robolectric tests of casting a document to a connected TV. The first test opens
 * JcrcDocumentControllerActivity with a FileCommonBean and opOnScreen set, then waits until the TV
 * shows the file-browser URI for that file. It then taps the control panel and the zoom-in button
 * and checks the TV's key log and zoom level against values taken after the cast. The second test
 * calls JcrcManager.playOnScreen directly with a bean that has a name but no path, and checks the
 * code in the callback's answer. Every wait polls through BoxTestSupport.pumpUntil with a 10_000
 * limit.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.common.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.tvbox.TvBoxStandIn;

/** A document cast to the TV turns a page and zooms in from the phone. */
@RunWith(RobolectricTestRunner.class)
public class JcrcDocumentControllerActivityTest {

    @Test
    public void castDocumentTurnsPageAndZooms() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        FileCommonBean doc = new FileCommonBean();
        doc.setName("report.pdf");
        doc.setPath("/file/report.pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JcrcDocumentControllerActivity.class)
                .putExtra("Source", doc).putExtra("opOnScreen", true);

        ActivityController<JcrcDocumentControllerActivity> page = Robolectric.buildActivity(JcrcDocumentControllerActivity.class, intent)
                .setup();
        JcrcDocumentControllerActivity activity = page.get();
        // Both the file-browser URI and a showing path containing report.pdf must hold, so the
        // taps below act on a document already on the TV.
        BoxTestSupport.pumpUntil(() -> "jcrc://android/v2/file/browser".equals(tv.getShowingUri())
                && tv.getShowing().optString("path").contains("report.pdf"), 10_000);
        // Zoom and key count are read as baselines after the cast, so the later wait is relative:
        // with zoom 2 and 5 keys, it waits for zoom 3 and at least 6 keys.
        int zoom = tv.getZoom();
        int keys = tv.getKeys().size();
        View panel = activity.findViewById(R.id.document_controller_panel_view);
        // Taps the panel at half its width and 92% of its height; the last key the TV records is
        // then expected to be 20.
        JcrcTestSupport.tap(panel, 0.5f, 0.92f);
        Screens.tap(activity.findViewById(R.id.zoom_in));
        BoxTestSupport.pumpUntil(() -> tv.getKeys().size() > keys && tv.getZoom() == zoom + 1, 10_000);

        assertEquals(Integer.valueOf(20), tv.getKeys().get(tv.getKeys().size() - 1));
        // left, so its connect callback does not cast its document again when the next case connects
        page.pause().stop().destroy();
    }

    @Test
    public void documentWithNoPathToCastIsAnsweredAsFailed() throws Exception {
        JcrcTestSupport.connected();
        FileCommonBean doc = new FileCommonBean();
        doc.setName("notes.txt");
        Activity caster = Robolectric.setupActivity(Activity.class);
        // A one-slot array lets the anonymous callback hand its answer back, since a local
        // captured by an inner class must be effectively final.
        JSONObject[] result = new JSONObject[1];

        JcrcManager.getInstance().playOnScreen(caster, "doc", doc, null, null, null, new JcrcManager.ActionCallback() {
            @Override
            public void onResult(JSONObject answer) {
                result[0] = answer;
            }

            @Override
            public void onStart() {
            }
        });
        BoxTestSupport.pumpUntil(() -> result[0] != null, 10_000);

        // For a bean with a name but no path, the answer must carry code 1.
        assertEquals(1, result[0].optInt("code"));
    }
}
