package lib.core.app.util;

import com.calvatix.sharebox.util.BoxFolderUtil;

/**
 * Reads and extends a box folder path kept in a shared StringBuffer (e.g. the upload target
 * "/file/photos"). The first segment ("/file", "/share") is the root.
 */
public class PathBuilder {

    private final StringBuffer buffer;

    private PathBuilder(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public static PathBuilder of(StringBuffer buffer) {
        return new PathBuilder(buffer);
    }

    /** Drops a trailing "/" (not from the bare "/"), so later joins and reads see a clean path. */
    public PathBuilder refresh() {
        int len = buffer.length();
        if (len > 1 && buffer.charAt(len - 1) == '/') {
            buffer.setLength(len - 1);
        }
        return this;
    }

    public String getPath() {
        return buffer.toString();
    }

    /** True for a root such as "/file": no folder below the first segment. */
    public boolean isRoot() {
        return getRelativePath().isEmpty();
    }

    /** The part below the root: "/file/a/b" gives "/a/b", "/file" gives "". */
    public String getRelativePath() {
        String path = BoxFolderUtil.removeTrailingSlash(getPath());
        int second = path.indexOf('/', 1);
        return second < 0 ? "" : path.substring(second);
    }

    /** The path of name inside this folder: "/file" and "a.jpg" give "/file/a.jpg". */
    public String join(String name) {
        return BoxFolderUtil.joinPath(getPath(), name);
    }
}
