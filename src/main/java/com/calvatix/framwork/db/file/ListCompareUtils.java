/*
 * Merges two lists in a single pass, reporting each element through a callback as matched on both
 * sides, only on the left, or only on the right. compare decides each step and advances one or
 * both indexes, and once one list runs out the rest of the other is reported as single. finish is
 * called exactly once at the end, and the elapsed time is logged.
 */
package com.calvatix.framwork.db.file;

import com.calvatix.framwork.log.JCLog;

import java.util.List;

public class ListCompareUtils {

    private static final String TAG = "JCFileData.ListCompareUtils";

    /**
     * A positive compare reports and advances the left item, so both lists must be ordered
     * descending under compare: left [5,3] and right [4,3] give leftSingle 5, rightSingle 4, same
     * 3/3.
     */
    public interface ListCompareCallback<T> {
        /*
         * Compare two items.
         */
        int compare(T o1, T o2);

        /*
         * when An item is existed in left but not in right.
         */
        void leftSingle(T o1);

        /*
             * when An item is existed in right but not in left.
         */
        void rightSingle(T o2);

        /*
         * when two items is same.
         */
        void same(T o1, T o2);

        /*
         * compare finish.
         */
        void finish();
    }

    public static <T> void compare(List<T> leftList, List<T> rightList, ListCompareCallback<T> callback) {
        long now = System.currentTimeMillis();
        int indexOfLeft = 0, indexOfRight = 0;
        // Null marks the end of a list, so the lists must not contain null elements.
        T o1 = leftList.isEmpty() ? null : leftList.get(indexOfLeft);
        T o2 = rightList.isEmpty() ? null : rightList.get(indexOfRight);

        while (true) {
            // 右侧数据遍历完毕
            if (o2 == null) {
                // 把剩余的左侧元素收集起来
                for (; indexOfLeft < leftList.size(); ++indexOfLeft) {
                    callback.leftSingle(leftList.get(indexOfLeft));
                }
                break;
            }
            // 左侧数据遍历完毕
            if (o1 == null) {
                // 把剩余的右侧元素收集起来
                for (; indexOfRight < rightList.size(); ++indexOfRight) {
                    callback.rightSingle(rightList.get(indexOfRight));
                }
                break;
            }
            int cmp = callback.compare(o1, o2);
            if (cmp == 0) {
                callback.same(o1, o2);
                ++indexOfLeft;
                o1 = indexOfLeft < leftList.size() ? leftList.get(indexOfLeft) : null;
                ++indexOfRight;
                o2 = indexOfRight < rightList.size() ? rightList.get(indexOfRight) : null;
            } else if (cmp > 0) {
                // O1 存在，而O2不存在
                callback.leftSingle(o1);
                ++indexOfLeft;
                o1 = indexOfLeft < leftList.size() ? leftList.get(indexOfLeft) : null;
            } else if (cmp < 0) {
                // O2 存在，而O1 不存在
                callback.rightSingle(o2);
                ++indexOfRight;
                o2 = indexOfRight < rightList.size() ? rightList.get(indexOfRight) : null;
            }
        }
        callback.finish();
        JCLog.d(TAG, String.format("Merge data. left: %s, right: %s; cost: %s",
                leftList.size(), rightList.size(), (System.currentTimeMillis() - now)));
    }

    public static int compareString(String s1, String s2) {
        // Null sorts before any string and case is ignored, so "abc" versus "ABD" is negative.
        if (s1 == null && s2 == null) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
}
