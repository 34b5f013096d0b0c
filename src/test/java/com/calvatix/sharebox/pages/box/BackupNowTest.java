package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.album.BoxUserFileWithThumbActivity;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** On the photo timeline, a phone photo not yet on the box is backed up at once by its backup icon. */
@RunWith(RobolectricTestRunner.class)
public class BackupNowTest {

    /** The icon of the first shown timeline photo that still offers "back up now", or null. */
    private static View backupIcon(RecyclerView timeline) {
        if (timeline == null || timeline.getAdapter() == null) {
            return null;
        }
        // rows are tall and the default screen short: lay the whole list out at once
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1080, 30000);
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View icon = timeline.getChildAt(i).findViewById(R.id.iv_state);
            if (icon != null && icon.getVisibility() == View.VISIBLE) {
                return icon;
            }
        }
        return null;
    }

    @Test
    public void timelineBacksUpAPhonePhotoNow() throws Exception {
        connected();
        File photo = PhonePhotos.cameraPhoto("IMG_0004.jpg");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxUserFileWithThumbActivity.class).putExtra("type", "image");
        BoxUserFileWithThumbActivity page = Robolectric.buildActivity(BoxUserFileWithThumbActivity.class, intent).setup().get();

        View[] icon = new View[1];
        pumpUntil(() -> (icon[0] = backupIcon(page.findViewById(R.id.recycler_view))) != null, 20_000);
        Screens.tap(icon[0]);

        File onBox = boxFile("/file/相册/IMG_0004.jpg");   // the box's photo backup folder (user/getBackupConfig)
        pumpUntil(onBox::isFile, 20_000);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(onBox.toPath()));
    }
}
