package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.boxHas;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.local;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.phoneFile;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 9.12: opening the safebox syncs it: what only the box has comes to the phone, what only the phone has goes to the box. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxMoreJobsTest {

    @Test
    public void syncsTheSafeboxBetweenPhoneAndBox() throws Exception {
        SafeboxTestSupport.ready();
        putFile("/.safebox/visa.pdf", "from the box");
        phoneFile("licence.jpg", "from the phone");
        Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> local("visa.pdf").isFile() && boxHas("licence.jpg"), 30_000);
        assertEquals("from the box", new String(Files.readAllBytes(local("visa.pdf").toPath()), StandardCharsets.UTF_8));
    }
}
