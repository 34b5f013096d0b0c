package lib.core.app.util;

import com.calvatix.sharebox.util.FileComparators;

import java.util.Comparator;

/**
 * Comparators for box file lists by sort type (the FileComparators.SORT_* codes).
 */
public class SortComparators {

    private SortComparators() {
    }

    public static Comparator of(int sortType) {
        return FileComparators.getComparator(sortType);
    }
}
