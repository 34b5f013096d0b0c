package lib.core.app.util;

import com.calvatix.sharebox.util.UnitUtil;

/**
 * Byte counts as text, e.g. 1536 gives "1.50KB" (see {@link UnitUtil#formatFileSize}).
 */
public class FileSizeFormat {

    private FileSizeFormat() {
    }

    public static String format(long size) {
        return UnitUtil.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return UnitUtil.formatFileSize(size);
    }
}
