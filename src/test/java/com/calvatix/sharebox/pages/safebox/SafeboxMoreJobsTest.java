package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.boxHas;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.local;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.phoneFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calvatix.framwork.box.BoxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Stream;

import standin.box.BoxStandIn;

/** Opening the safebox syncs it: what only the box has comes to the phone, what only the phone has goes to the box, once. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxMoreJobsTest {

    private static long uploads(BoxStandIn box, String name) {
        return Stream.of("fs/upload", "transfer/upload").flatMap(op -> box.getReceivedPayloads(op).stream())
                .filter(p -> p.toString().contains(name)).count();
    }

    @Test
    public void syncsTheSafeboxBetweenPhoneAndBox() throws Exception {
        SafeboxTestSupport.ready();
        BoxStandIn box = BoxTestSupport.box();
        for (File f : new File[]{local("visa.pdf"), local("licence.jpg"), BoxTestSupport.boxFile("/.safebox/licence.jpg")}) {
            Files.deleteIfExists(f.toPath());   // a second run in this JVM starts from the same state
        }
        long uploaded = uploads(box, "licence.jpg");
        putFile("/.safebox/visa.pdf", "from the box");
        phoneFile("licence.jpg", "from the phone");
        Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> local("visa.pdf").isFile() && boxHas("licence.jpg"), 30_000);
        assertEquals("from the box", new String(Files.readAllBytes(local("visa.pdf").toPath()), StandardCharsets.UTF_8));

        // opened again, both sides hold the same files (same file codes): both stay listed, nothing goes over again
        int lists = box.getReceivedPayloads("safebox/getlist").size();
        SafeboxListActivity again = Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> box.getReceivedPayloads("safebox/getlist").size() > lists, 15_000);
        long settled = System.currentTimeMillis() + 3_000;
        pumpUntil(() -> System.currentTimeMillis() > settled, 5_000);
        assertNotNull(row(again, "visa.pdf"));
        assertNotNull(row(again, "licence.jpg"));
        assertEquals(uploaded + 1, uploads(box, "licence.jpg"));
    }
}
