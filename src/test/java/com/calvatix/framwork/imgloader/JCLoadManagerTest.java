/*
 * Checks that a thumbnail of a local image is decoded once and then served from the memory cache.
 * A 640x480 JPEG is written to app storage, displayImage runs with ONLY_LOCAL, and the main looper
 * is idled until the listener reports a result. A second call with ONLY_MEM must then report
 * before it returns. NATIVE graphics mode lets Bitmap encode and decode real pixels.
 */
package com.calvatix.framwork.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J18: a thumbnail of a phone image loads once from disk and is then served from the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JCLoadManagerTest {

    @Test
    public void thumbnailLoadsThenComesFromCache() throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A real JPEG gives the decoder actual pixels, and its width of 640 is the bound
            // checked on the thumbnail later.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JCLoadManager manager = JCLoadManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        List<Bitmap> results = new ArrayList<>();
        JCLoadManager.LoadImageListener listener = new JCLoadManager.LoadImageListener() {
            @Override public void onStart(ImageView v, String boxCode, String remotePath) { }
            // Each result is recorded in order, with null when ok is false, so the list index
            // shows which call produced it.
            @Override public void onResult(ImageView v, String boxCode, String remotePath, boolean ok, int err, Bitmap bitmap) {
                results.add(ok ? bitmap : null);
            }
            @Override public void onProcessChange(ImageView v, String boxCode, String remotePath, long total, long current) { }
        };

        // The second call passes the same box, image type, path and lastModified, so it can find
        // the entry this load leaves in memory.
        manager.displayImage(view, "BOX1", CacheConsts.ImageType.IMAGE_THUMB, CacheConsts.LoadType.ONLY_LOCAL, null, 0,
                null, 0, jpg.getAbsolutePath(), jpg.lastModified(), 0, 0, 0, listener);
        // Each pass sleeps 50 ms and then idles the main looper so any posted callback runs; the
        // loop gives up after 100 passes.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertNotNull("decoded thumbnail", results.get(0));
        assertTrue(results.get(0).getWidth() <= 640);

        // The second request is answered from memory at once, without a background load.
        manager.displayImage(view, "BOX1", CacheConsts.ImageType.IMAGE_THUMB, CacheConsts.LoadType.ONLY_MEM, null, 0,
                null, 0, jpg.getAbsolutePath(), jpg.lastModified(), 0, 0, 0, listener);
        // No sleep or looper idle comes before this check, so the memory hit must have called
        // onResult by the time displayImage returned.
        assertEquals(2, results.size());
        assertNotNull(results.get(1));
    }
}
