/*
 * Tests PathBuilder on an upload target kept in a shared StringBuffer: refresh, isRoot, the path
 * relative to /file, and join. Also tests FileBeanConverter.getDocType, which gives TYPE_DOC for
 * PDF in any case and for docx, and 0 for video and for null.
 */
package lib.core.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PathBuilderTest {

    @Test
    public void rootAndRelativePartOfUploadTarget() {
        StringBuffer target = new StringBuffer("/file/");
        // refresh edits the buffer itself, turning "/file/" into "/file", so later PathBuilder.of
        // calls and the append below start from that.
        PathBuilder.of(target).refresh();
        assertEquals("/file", target.toString());
        assertTrue(PathBuilder.of(target).isRoot());

        target.append("/photos/2024");
        assertFalse(PathBuilder.of(target).isRoot());
        // The relative part is what follows "/file": "/file/photos/2024" gives "/photos/2024".
        assertEquals("/photos/2024", PathBuilder.of(target).getRelativePath());
        // join adds "/" and the name to the whole target.
        assertEquals("/file/photos/2024/a.jpg", PathBuilder.of(target).join("a.jpg"));
    }

    @Test
    public void documentTypeIsOneForOfficePdfAndText() {
        assertEquals(FileBeanConverter.TYPE_DOC, FileBeanConverter.getDocType("/file/Report.PDF"));
        assertEquals(FileBeanConverter.TYPE_DOC, FileBeanConverter.getDocType("a.docx"));
        assertEquals(0, FileBeanConverter.getDocType("a.mp4"));
        assertEquals(0, FileBeanConverter.getDocType(null));
    }
}
