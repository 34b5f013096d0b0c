/*
 * Tests that photos cast from JcrcImagePreviewActivity follow the ViewPager. open caches the whole
 * bean list in JcrcManager and starts the activity on the picked photo with opOnScreen set. shown
 * reads back the path of the file the TV currently shows. The test swipes from the first photo to
 * the second and checks the TV's last URI and index. open is package-visible and
 * JcrcPhoneMediaCastTest reuses it.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.tvbox.TvBoxStandIn;

/** Photos cast to the TV follow the swipes. */
@RunWith(RobolectricTestRunner.class)
public class JcrcImagePreviewActivityTest {

    static JcrcImagePreviewActivity open(ArrayList<FileCommonBean> photos, int picked) {
        // The image loader is initialised and the list is cached in JcrcManager before the
        // activity is built; the intent itself carries only the picked bean.
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        JcrcManager.getInstance().setCachedBeans(photos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JcrcImagePreviewActivity.class)
                .putExtra("file_bean", photos.get(picked)).putExtra("opOnScreen", true);
        return Robolectric.buildActivity(JcrcImagePreviewActivity.class, intent).setup().get();
    }

    /** The path of the photo the TV shows. */
    private static String shown(TvBoxStandIn tv) {
        try {
            // currentFile is a JSON string nested inside the showing object. A missing field falls
            // back to "{}", which gives an empty path instead of an exception; unparsable text
            // gives null.
            return tv.getShowing() == null ? null : new JSONObject(tv.getShowing().optString("currentFile", "{}")).optString("path");
        } catch (JSONException e) {
            return null;
        }
    }

    private static FileCommonBean boxPhoto(String name) {
        FileCommonBean bean = new FileCommonBean();
        bean.setName(name);
        // The assertions compare against these paths, e.g. a.jpg becomes /file/a.jpg.
        bean.setPath("/file/" + name);
        return bean;
    }

    @Test
    public void castPhotosFollowTheSwipe() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        ArrayList<FileCommonBean> photos = new ArrayList<>();
        photos.add(boxPhoto("a.jpg"));
        photos.add(boxPhoto("b.jpg"));
        photos.add(boxPhoto("c.jpg"));

        JcrcImagePreviewActivity activity = open(photos, 0);
        // Waits for the first photo and for the image sync flag, so the swipe acts on a cast that
        // is already running.
        BoxTestSupport.pumpUntil(() -> tv.getShowing() != null
                && "/file/a.jpg".equals(shown(tv))
                && JcrcManager.getInstance().isSyncPlaying("image"), 10_000);
        ((ViewPager) activity.findViewById(R.id.vp_image_browse)).setCurrentItem(1);
        BoxTestSupport.pumpUntil(() -> "/file/b.jpg".equals(shown(tv)), 10_000);

        // After moving to item 1, the last URI must be the image turn command and the showing
        // index must be 1.
        assertEquals("jcrc://android/v2/image/turn", tv.getReceivedUris().get(tv.getReceivedUris().size() - 1));
        assertEquals(1, tv.getShowing().optInt("index"));
    }
}
