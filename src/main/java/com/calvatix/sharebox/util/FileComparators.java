/*
 * Supplies comparators for sorting file lists and transfer tasks. createComparator maps a
 * sort-type constant to one of five generic comparators, creates each lazily, keeps it in a static
 * field, and returns either that instance or its overridden reversed() lambda. Each generic
 * comparator picks its fields by testing the first argument against FileDetailsEntity, File,
 * FileCommonBean and FavoriteItem (LocalTimeComparator only the middle two), then casts the second
 * argument to the same type. Directories always sort ahead of files, in the reversed forms too.
 * TaskInfoComparator is separate: it orders TaskInfoTable rows by state, priority and creation
 * date, with nulls last.
 */
package com.calvatix.sharebox.util;

import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;

import java.io.File;
import java.util.Comparator;

/**
 * 文件排序比较器
 *
 * <p>本类集中管理文件列表的排序逻辑，比较器实例按需创建后缓存复用。
 *
 * <p><b>通用性说明：</b>比较器支持 {@code FileDetailsEntity}、{@code File}、{@code FileCommonBean}
 * 和 {@code FavoriteItem} 等类型，通过 instanceof 判断自动适配，无需创建多份比较器。
 */
public class FileComparators {
    // 缓存比较器实例，避免重复创建
    private static ModifyTimeComparator modifyTimeSorter;
    /**
     * Filled lazily by createComparator. The comparator classes have no fields, so one shared
     * instance serves every sort.
     */
    private static NameComparator nameSorter;
    private static SizeComparator sizeSorter;
    private static CaseInsensitiveNameComparator caseNameSorter;
    private static LocalTimeComparator localTimeSorter;
    private static TaskInfoComparator taskInfoSorter;


    // ==================== 排序类型常量 ====================
    public static final int SORT_LOCAL_TIME_DESC = 11;
    public static final int SORT_LOCAL_TIME_ASC = 12;
    public static final int SORT_CASE_NAME_ASC = 21;
    public static final int SORT_CASE_NAME_DESC = 22;
    public static final int SORT_SIZE_ASC = 31;
    public static final int SORT_SIZE_DESC = 32;
    public static final int SORT_NAME_ASC = 41;
    public static final int SORT_NAME_DESC = 42;


    /**
     * 根据排序类型获取比较器实例
     *
     * @param sortType 排序类型常量
     * @return 比较器实例
     */
    public static Comparator getComparator(int sortType) {
        // Passes false, so codes 11 and 12 resolve to ModifyTimeComparator (modify time) rather
        // than LocalTimeComparator.
        return createComparator(sortType, false);
    }

    /**
     * 根据排序类型获取比较器实例（带本地标志）
     *
     * <p><b>性能优化：</b>复用比较器实例避免重复创建。
     *
     * @param sortType     排序类型常量
     * @param isLocalMode  true时按本机文件路径排序，false时按服务器文件路径排序
     * @return 比较器实例
     */
    public static Comparator createComparator(int sortType, boolean isLocalMode) {
        // An unknown code, including 0, reaches default and gets the base ModifyTimeComparator
        // whatever isLocalMode is.
        switch (sortType) {
            case SORT_LOCAL_TIME_DESC: // 时间升序
                if (isLocalMode) {
                    if (localTimeSorter == null) {
                        localTimeSorter = new LocalTimeComparator();
                    }
                    // reversed() builds a new lambda on each call, so only the base instance is
                    // cached. This reversed form lists older local times first, after directories.
                    return localTimeSorter.reversed();
                } else {
                    if (modifyTimeSorter == null) {
                        modifyTimeSorter = new ModifyTimeComparator();
                    }
                    // Reversed modify-time order: directories first, then the older modify time
                    // first, with equal times ordered by name ascending.
                    return modifyTimeSorter.reversed();
                }

            case SORT_LOCAL_TIME_ASC: // 时间降序
                if (isLocalMode) {
                    // 本机模式：按文件时间排序
                    if (localTimeSorter == null) {
                        localTimeSorter = new LocalTimeComparator();
                    }
                    // The base LocalTimeComparator puts the newest local time first.
                    return localTimeSorter;
                } else {
                    // 服务器文件路径模式：按服务器时间降序
                    if (modifyTimeSorter == null) {
                        modifyTimeSorter = new ModifyTimeComparator();
                    }
                    return modifyTimeSorter;
                }

            case SORT_CASE_NAME_ASC: // 忽略大小写名称
                if (caseNameSorter == null) {
                    caseNameSorter = new CaseInsensitiveNameComparator();
                }
                return caseNameSorter;

            case SORT_CASE_NAME_DESC: // 忽略大小写名称降序
                if (caseNameSorter == null) {
                    caseNameSorter = new CaseInsensitiveNameComparator();
                }
                // Descending case-insensitive order, so "b" precedes "A", while directories still
                // come before files.
                return caseNameSorter.reversed();

            case SORT_SIZE_ASC: // 大小降序
                if (sizeSorter == null) {
                    sizeSorter = new SizeComparator();
                }
                // The base SizeComparator lists larger entries first. The reversed form returned
                // for SORT_SIZE_DESC lists smaller entries first.
                return sizeSorter;

            case SORT_SIZE_DESC: // 大小升序
                if (sizeSorter == null) {
                    sizeSorter = new SizeComparator();
                }
                return sizeSorter.reversed();

            case SORT_NAME_ASC: // 名称升序
                if (nameSorter == null) {
                    nameSorter = new NameComparator();
                }
                // NameComparator compares only file extensions. "b.txt" and "a.txt" compare as 0
                // and, under a stable sort such as List.sort, keep their input order.
                return nameSorter;

            case SORT_NAME_DESC: // 名称降序
                if (nameSorter == null) {
                    nameSorter = new NameComparator();
                }
                return nameSorter.reversed();

            default: // 默认：按更新时间降序
                if (modifyTimeSorter == null) {
                    modifyTimeSorter = new ModifyTimeComparator();
                }
                // The default order is newest modify time first, with directories leading.
                return modifyTimeSorter;
        }
    }


    // ==================== 比较器类型 ====================

    /**
     * 按修改时间排序
     *
     * @param <T> 支持 FileDetailsEntity、File、FileCommonBean 或 FavoriteItem 类型
     */
    static class ModifyTimeComparator<T> implements Comparator<T> {
        /**
         * Orders directories first, then by descending time, then by case-sensitive name. Both
         * arguments must be of the same kind, because o2 is cast to the type found for o1, and a
         * mixed pair throws ClassCastException.
         */
        @Override
        public int compare(T o1, T o2) {
            long time1 = 0L, time2 = 0L;
            boolean isDir1 = false, isDir2 = false;

            // 提取目录状态和修改时间（支持 FileDetailsEntity、File、FileCommonBean 和 FavoriteItem）
            String name1 = null, name2 = null;
            // If o1 is none of the four types, every local keeps its default: no directories, time
            // 0 and null names. The pair then compares as 0.
            if (o1 instanceof FileDetailsEntity) {
                FileDetailsEntity file1 = (FileDetailsEntity) o1;
                FileDetailsEntity file2 = (FileDetailsEntity) o2;
                isDir1 = file1.isDir();
                isDir2 = file2.isDir();
                time1 = file1.getModifytime();
                time2 = file2.getModifytime();
                name1 = file1.getName();
                name2 = file2.getName();
            } else if (o1 instanceof File) {
                File file1 = (File) o1;
                File file2 = (File) o2;
                isDir1 = file1.isDirectory();
                isDir2 = file2.isDirectory();
                time1 = file1.lastModified();
                time2 = file2.lastModified();
                name1 = file1.getName();
                name2 = file2.getName();
            } else if (o1 instanceof FileCommonBean) {
                FileCommonBean bean1 = (FileCommonBean) o1;
                FileCommonBean bean2 = (FileCommonBean) o2;
                // FileCommonBean holds the directory flag as a number, and only the value 1 counts
                // as a directory.
                isDir1 = 1 == bean1.getIsDir();
                isDir2 = 1 == bean2.getIsDir();
                time1 = bean1.getModifytime();
                time2 = bean2.getModifytime();
                name1 = bean1.getName();
                name2 = bean2.getName();
            } else if (o1 instanceof FavoriteItem) {
                FavoriteItem bean1 = (FavoriteItem) o1;
                FavoriteItem bean2 = (FavoriteItem) o2;
                // Favorites carry no directory flag here, so they never take the directory-first
                // branch.
                isDir1 = false;
                isDir2 = false;
                time1 = bean1.getModifytime();
                time2 = bean2.getModifytime();
                name1 = bean1.getName();
                name2 = bean2.getName();
            }

            // 目录优先
            if (isDir1 && !isDir2) return -1;
            // A directory beats a file whatever the times are. Two directories, or two files, go
            // on to the time comparison.
            if (isDir2 && !isDir1) return 1;

            // 时间降序比较
            int timeResult = Long.compare(time2, time1);
            // The operands above are swapped so a larger timestamp sorts first. Times 200 and 100
            // give Long.compare(100, 200) = -1, which places the 200 entry ahead.
            if (timeResult != 0) return timeResult;

            // 时间相同时按名称排序
            if (name1 != null && name2 != null) {
                // Equal times fall back to String.compareTo, which compares char codes, so "B"
                // (66) sorts before "a" (97).
                return name1.compareTo(name2);
            }
            // Reached only when the times tie and at least one name is null, so the pair compares
            // as 0.
            return timeResult;
        }

        @Override
        public Comparator<T> reversed() {
            // Only the time step is inverted here. Directories still lead and tied names stay
            // ascending, so this is not the exact inverse of compare.
            return (o1, o2) -> {
                long time1 = 0L, time2 = 0L;
                boolean isDir1 = false, isDir2 = false;
                String name1 = null, name2 = null;

                if (o1 instanceof FileDetailsEntity) {
                    FileDetailsEntity file1 = (FileDetailsEntity) o1;
                    FileDetailsEntity file2 = (FileDetailsEntity) o2;
                    isDir1 = file1.isDir();
                    isDir2 = file2.isDir();
                    time1 = file1.getModifytime();
                    time2 = file2.getModifytime();
                    name1 = file1.getName();
                    name2 = file2.getName();
                } else if (o1 instanceof File) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;
                    isDir1 = file1.isDirectory();
                    isDir2 = file2.isDirectory();
                    time1 = file1.lastModified();
                    time2 = file2.lastModified();
                    name1 = file1.getName();
                    name2 = file2.getName();
                } else if (o1 instanceof FileCommonBean) {
                    FileCommonBean bean1 = (FileCommonBean) o1;
                    FileCommonBean bean2 = (FileCommonBean) o2;
                    isDir1 = 1 == bean1.getIsDir();
                    isDir2 = 1 == bean2.getIsDir();
                    time1 = bean1.getModifytime();
                    time2 = bean2.getModifytime();
                    name1 = bean1.getName();
                    name2 = bean2.getName();
                } else if (o1 instanceof FavoriteItem) {
                    FavoriteItem bean1 = (FavoriteItem) o1;
                    FavoriteItem bean2 = (FavoriteItem) o2;
                    isDir1 = false;
                    isDir2 = false;
                    time1 = bean1.getModifytime();
                    time2 = bean2.getModifytime();
                    name1 = bean1.getName();
                    name2 = bean2.getName();
                }

                if (isDir1 && !isDir2) return -1;
                if (isDir2 && !isDir1) return 1;

                // The operands are not swapped, so older entries come first: time 100 before 200.
                int timeResult = Long.compare(time1, time2);
                if (timeResult != 0) return timeResult;

                // 时间相同时按名称排序
                if (name1 != null && name2 != null) {
                    return name1.compareTo(name2);
                }
                return timeResult;
            };
        }
    }

    /**
     * 按名称排序（正常字符串比较）
     *
     * @param <T> 支持 FileDetailsEntity、File、FileCommonBean 或 FavoriteItem 类型
     */
    static class NameComparator<T> implements Comparator<T> {
        /**
         * Ordering uses the extension that FileUtil.getFileExtension returns for each name, not
         * the whole name. A pair of unrecognised types keeps both extensions as "" and compares as
         * 0.
         */
        @Override
        public int compare(T o1, T o2) {
            boolean isDir1 = false, isDir2 = false;
            String ext1 = "", ext2 = "";

            if (o1 instanceof FileDetailsEntity) {
                FileDetailsEntity file1 = (FileDetailsEntity) o1;
                FileDetailsEntity file2 = (FileDetailsEntity) o2;
                isDir1 = file1.isDir();
                isDir2 = file2.isDir();
                ext1 = FileUtil.getFileExtension(file1.getName());
                ext2 = FileUtil.getFileExtension(file2.getName());
            } else if (o1 instanceof File) {
                File file1 = (File) o1;
                File file2 = (File) o2;
                isDir1 = file1.isDirectory();
                isDir2 = file2.isDirectory();
                ext1 = FileUtil.getFileExtension(file1.getName());
                ext2 = FileUtil.getFileExtension(file2.getName());
            } else if (o1 instanceof FileCommonBean) {
                FileCommonBean bean1 = (FileCommonBean) o1;
                FileCommonBean bean2 = (FileCommonBean) o2;
                isDir1 = 1 == bean1.getIsDir();
                isDir2 = 1 == bean2.getIsDir();
                ext1 = FileUtil.getFileExtension(bean1.getName());
                ext2 = FileUtil.getFileExtension(bean2.getName());
            } else if (o1 instanceof FavoriteItem) {
                // FavoriteItem entries get no directory flag, so only their extensions are
                // compared.
                FavoriteItem bean1 = (FavoriteItem) o1;
                FavoriteItem bean2 = (FavoriteItem) o2;
                ext1 = FileUtil.getFileExtension(bean1.getName());
                ext2 = FileUtil.getFileExtension(bean2.getName());
            }

            // 目录优先
            if (isDir1 && !isDir2) return -1;
            // After the directory checks, the extensions are compared with String.compareTo,
            // ascending by char code and case-sensitive.
            if (isDir2 && !isDir1) return 1;

            // 扩展名升序
            return ext1.compareTo(ext2);
        }

        @Override
        public Comparator<T> reversed() {
            // The locals named name1 and name2 hold extensions, exactly as in compare. Only the
            // final comparison differs.
            return (o1, o2) -> {
                boolean isDir1 = false, isDir2 = false;
                String name1 = "", name2 = "";

                if (o1 instanceof FileDetailsEntity) {
                    FileDetailsEntity file1 = (FileDetailsEntity) o1;
                    FileDetailsEntity file2 = (FileDetailsEntity) o2;
                    isDir1 = file1.isDir();
                    isDir2 = file2.isDir();
                    name1 = FileUtil.getFileExtension(file1.getName());
                    name2 = FileUtil.getFileExtension(file2.getName());
                } else if (o1 instanceof File) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;
                    isDir1 = file1.isDirectory();
                    isDir2 = file2.isDirectory();
                    name1 = FileUtil.getFileExtension(file1.getName());
                    name2 = FileUtil.getFileExtension(file2.getName());
                } else if (o1 instanceof FileCommonBean) {
                    FileCommonBean bean1 = (FileCommonBean) o1;
                    FileCommonBean bean2 = (FileCommonBean) o2;
                    isDir1 = 1 == bean1.getIsDir();
                    isDir2 = 1 == bean2.getIsDir();
                    name1 = FileUtil.getFileExtension(bean1.getName());
                    name2 = FileUtil.getFileExtension(bean2.getName());
                } else if (o1 instanceof FavoriteItem) {
                    FavoriteItem bean1 = (FavoriteItem) o1;
                    FavoriteItem bean2 = (FavoriteItem) o2;
                    name1 = FileUtil.getFileExtension(bean1.getName());
                    name2 = FileUtil.getFileExtension(bean2.getName());
                }

                if (isDir1 && !isDir2) return -1;
                if (isDir2 && !isDir1) return 1;

                // Directories still lead. Among the rest, compareDescending swaps the operands, so
                // "zip" comes before "apk".
                return compareDescending(name1, name2);
            };
        }

        /**
         * Reverses String.compareTo by swapping its arguments: ("apk", "zip") returns a positive
         * number.
         */
        private int compareDescending(String s1, String s2) {
            return s2.compareTo(s1);
        }
    }

    /**
     * 按大小排序
     *
     * @param <T> 支持 FileDetailsEntity、File、FileCommonBean 或 FavoriteItem 类型
     */
    static class SizeComparator<T> implements Comparator<T> {
        /**
         * For File, the size comes from File.length(); for the other types, it comes from
         * getSize(). Favorites get no directory flag.
         */
        @Override
        public int compare(T o1, T o2) {
            boolean isDir1 = false, isDir2 = false;
            long size1 = 0L, size2 = 0L;

            if (o1 instanceof FileDetailsEntity) {
                FileDetailsEntity file1 = (FileDetailsEntity) o1;
                FileDetailsEntity file2 = (FileDetailsEntity) o2;
                isDir1 = file1.isDir();
                isDir2 = file2.isDir();
                size1 = file1.getSize();
                size2 = file2.getSize();
            } else if (o1 instanceof File) {
                File file1 = (File) o1;
                File file2 = (File) o2;
                isDir1 = file1.isDirectory();
                isDir2 = file2.isDirectory();
                size1 = file1.length();
                size2 = file2.length();
            } else if (o1 instanceof FileCommonBean) {
                FileCommonBean bean1 = (FileCommonBean) o1;
                FileCommonBean bean2 = (FileCommonBean) o2;
                isDir1 = 1 == bean1.getIsDir();
                isDir2 = 1 == bean2.getIsDir();
                size1 = bean1.getSize();
                size2 = bean2.getSize();
            } else if (o1 instanceof FavoriteItem) {
                FavoriteItem bean1 = (FavoriteItem) o1;
                FavoriteItem bean2 = (FavoriteItem) o2;
                size1 = bean1.getSize();
                size2 = bean2.getSize();
            }

            // 目录优先
            if (isDir1 && !isDir2) return -1;
            // After the directory checks, sizes compare with swapped operands, so larger comes
            // first. Sizes 10 and 500 give Long.compare(500, 10) = 1, so the 500 entry precedes
            // the 10 entry.
            if (isDir2 && !isDir1) return 1;

            // 大小降序比较
            return Long.compare(size2, size1);
        }

        @Override
        public Comparator<T> reversed() {
            return (o1, o2) -> {
                boolean isDir1 = false, isDir2 = false;
                long size1 = 0L, size2 = 0L;

                if (o1 instanceof FileDetailsEntity) {
                    FileDetailsEntity file1 = (FileDetailsEntity) o1;
                    FileDetailsEntity file2 = (FileDetailsEntity) o2;
                    isDir1 = file1.isDir();
                    isDir2 = file2.isDir();
                    size1 = file1.getSize();
                    size2 = file2.getSize();
                } else if (o1 instanceof File) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;
                    isDir1 = file1.isDirectory();
                    isDir2 = file2.isDirectory();
                    size1 = file1.length();
                    size2 = file2.length();
                } else if (o1 instanceof FileCommonBean) {
                    FileCommonBean bean1 = (FileCommonBean) o1;
                    FileCommonBean bean2 = (FileCommonBean) o2;
                    isDir1 = 1 == bean1.getIsDir();
                    isDir2 = 1 == bean2.getIsDir();
                    size1 = bean1.getSize();
                    size2 = bean2.getSize();
                } else if (o1 instanceof FavoriteItem) {
                    FavoriteItem bean1 = (FavoriteItem) o1;
                    FavoriteItem bean2 = (FavoriteItem) o2;
                    size1 = bean1.getSize();
                    size2 = bean2.getSize();
                }

                // Directories keep their lead in the reversed form too.
                if (isDir1 && !isDir2) return -1;
                // Smaller sizes then come first: 10 before 500.
                if (isDir2 && !isDir1) return 1;

                // 大小升序比较
                return Long.compare(size1, size2);
            };
        }
    }

    /**
     * 按忽略大小写名称排序
     *
     * @param <T> 支持 FileDetailsEntity、File、FileCommonBean 或 FavoriteItem 类型
     */
    static class CaseInsensitiveNameComparator<T> implements Comparator<T> {
        /**
         * Orders directories first, then names by compareIgnoreCase. FavoriteItem entries get no
         * directory flag.
         */
        @Override
        public int compare(T o1, T o2) {
            boolean isDir1 = false, isDir2 = false;
            String name1 = "", name2 = "";

            if (o1 instanceof FileDetailsEntity) {
                FileDetailsEntity file1 = (FileDetailsEntity) o1;
                FileDetailsEntity file2 = (FileDetailsEntity) o2;
                isDir1 = file1.isDir();
                isDir2 = file2.isDir();
                name1 = file1.getName();
                name2 = file2.getName();
            } else if (o1 instanceof File) {
                File file1 = (File) o1;
                File file2 = (File) o2;
                isDir1 = file1.isDirectory();
                isDir2 = file2.isDirectory();
                name1 = file1.getName();
                name2 = file2.getName();
            } else if (o1 instanceof FileCommonBean) {
                FileCommonBean bean1 = (FileCommonBean) o1;
                FileCommonBean bean2 = (FileCommonBean) o2;
                isDir1 = 1 == bean1.getIsDir();
                isDir2 = 1 == bean2.getIsDir();
                name1 = bean1.getName();
                name2 = bean2.getName();
            } else if (o1 instanceof FavoriteItem) {
                FavoriteItem bean1 = (FavoriteItem) o1;
                FavoriteItem bean2 = (FavoriteItem) o2;
                name1 = bean1.getName();
                name2 = bean2.getName();
            }

            // 目录优先
            if (isDir1 && !isDir2) return -1;
            // Two non-directories, or two directories, are then passed to compareIgnoreCase in
            // ascending order.
            if (isDir2 && !isDir1) return 1;

            // 忽略大小写的名称升序比较
            return compareIgnoreCase(name1, name2);
        }

        @Override
        public Comparator<T> reversed() {
            return (o1, o2) -> {
                boolean isDir1 = false, isDir2 = false;
                String name1 = "", name2 = "";

                if (o1 instanceof FileDetailsEntity) {
                    FileDetailsEntity file1 = (FileDetailsEntity) o1;
                    FileDetailsEntity file2 = (FileDetailsEntity) o2;
                    isDir1 = file1.isDir();
                    isDir2 = file2.isDir();
                    name1 = file1.getName();
                    name2 = file2.getName();
                } else if (o1 instanceof File) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;
                    isDir1 = file1.isDirectory();
                    isDir2 = file2.isDirectory();
                    name1 = file1.getName();
                    name2 = file2.getName();
                } else if (o1 instanceof FileCommonBean) {
                    FileCommonBean bean1 = (FileCommonBean) o1;
                    FileCommonBean bean2 = (FileCommonBean) o2;
                    isDir1 = 1 == bean1.getIsDir();
                    isDir2 = 1 == bean2.getIsDir();
                    name1 = bean1.getName();
                    name2 = bean2.getName();
                } else if (o1 instanceof FavoriteItem) {
                    FavoriteItem bean1 = (FavoriteItem) o1;
                    FavoriteItem bean2 = (FavoriteItem) o2;
                    name1 = bean1.getName();
                    name2 = bean2.getName();
                }

                if (isDir1 && !isDir2) return -1;
                if (isDir2 && !isDir1) return 1;

                // Passes the names in their original order. The helper's parameter order swaps
                // them.
                return compareIgnoreCaseDescending(name1, name2);
            };
        }

        /**
         * The parameter names are swapped relative to the call. Called with (name1, name2), it
         * evaluates compareIgnoreCase(name2, name1), which gives descending order: "b" before "a".
         */
        private int compareIgnoreCaseDescending(String s2, String s1) {
            return compareIgnoreCase(s1, s2);
        }

        /**
         * 忽略大小写的字符串比较
         *
         * <p><b>规则：</b>
         * <ul>
         *   <li>如果字符相同但大小写不同，大写字母排在前面</li>
         *   <li>例如：A < a</li>
         * </ul>
         *
         * @param s1 字符串1
         * @param s2 字符串2
         * @return 负数表示 s1 < s2，0 表示相等，正数表示 s1 > s2
         */
        private int compareIgnoreCase(String s1, String s2) {
            // 名称先经过统一转换再比较
            s1 = NameNormalizer.normalize(s1);
            // Both names are normalized before any test. The equality check and the char arrays
            // below therefore see normalized text.
            s2 = NameNormalizer.normalize(s2);
            char[] chars1 = s1.toCharArray();
            char[] chars2 = s2.toCharArray();
            // len is the shorter length. It bounds the loop so that neither array is indexed past
            // its end.
            int len = chars1.length < chars2.length ? chars1.length : chars2.length;

            // 若名称相同，结果为0
            if (s1.equals(s2)) {
                // From here on the strings differ. If they agree at every position of the shorter
                // one, they must differ in length, and the final return decides: "ab" comes before
                // "abc".
                return 0;
            }

            for (int i = 0; i < len; i++) {
                // 先忽略大小写进行比较
                boolean isLower1 = Character.isLowerCase(chars1[i]);
                boolean isLower2 = Character.isLowerCase(chars2[i]);
                // Subtracting 32 maps ASCII 'a'-'z' onto 'A'-'Z', for example 'b' (98) to 'B'
                // (66). Letters of either case then compare by the same code.
                char intChar1 = isLower1 ? (char) (chars1[i] - 32) : chars1[i];
                char intChar2 = isLower2 ? (char) (chars2[i] - 32) : chars2[i];

                // 如果忽略大小写后字符不同，直接比较
                if (intChar1 != intChar2) {
                    // Returns the difference of the folded codes: 'c' against 'A' gives 'C' - 'A'
                    // = 2, so the name starting with A comes first. If only case differs at a
                    // position, the uppercase one wins: "Apple" against "apple" returns -32.
                    return intChar1 - intChar2;
                }

                // 忽略大小写后字符相同，比较大小写
                // 大写字母排在小写字母前面
                if (isLower1 != isLower2) {
                    // 如果一个是小写，一个是大写
                    if (isLower1) {
                        // s1的字符是小写，s1 > s2，返回正数
                        return 'a' - 'A';  // 32
                    } else {
                        // s2的字符是小写，s1 < s2，返回负数
                        return 'A' - 'a';  // -32
                    }
                }
            }

            // 前面都相同，长度短的排在前面
            return chars1.length < chars2.length ? -1 : 1;
        }
    }

    /**
     * 按本地文件时间排序
     *
     * <p>按本机文件路径时间排序，时间相同时按名称排序。
     *
     * @param <T> 支持 File 或 FileCommonBean 类型
     */
    static class LocalTimeComparator<T> implements Comparator<T> {
        /**
         * Reads only File and FileCommonBean. For the bean, the time comes from getLocalLastModify
         * rather than getModifytime. Any other type keeps time 0 and null names, so the pair
         * compares as 0.
         */
        @Override
        public int compare(T o1, T o2) {
            long time1 = 0, time2 = 0;
            boolean b1Directory = false, b2Directory = false;
            String name1 = null, name2 = null;

            if (o1 instanceof File) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                b1Directory = f1.isDirectory();
                b2Directory = f2.isDirectory();
                time1 = f1.lastModified();
                time2 = f2.lastModified();
                name1 = f1.getName();
                name2 = f2.getName();
            } else if (o1 instanceof FileCommonBean) {
                FileCommonBean bean1 = (FileCommonBean) o1;
                FileCommonBean bean2 = (FileCommonBean) o2;
                b1Directory = 1 == bean1.getIsDir();
                b2Directory = 1 == bean2.getIsDir();
                time1 = bean1.getLocalLastModify();
                time2 = bean2.getLocalLastModify();
                name1 = bean1.getName();
                name2 = bean2.getName();
            }

            if (b1Directory && !b2Directory) return -1;
            if (b2Directory && !b1Directory) return 1;

            // The operands are swapped, so the newest comes first. Only when the times tie and
            // both names are non-null does the case-sensitive name order decide.
            int timeResult = Long.compare(time2, time1);
            if (timeResult == 0 && name1 != null && name2 != null) {
                return name1.compareTo(name2);
            }
            return timeResult;
        }

        @Override
        public Comparator<T> reversed() {
            return (o1, o2) -> {
                long time1 = 0, time2 = 0;
                boolean b1Directory = false, b2Directory = false;
                String name1 = null, name2 = null;

                if (o1 instanceof File) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    b1Directory = f1.isDirectory();
                    b2Directory = f2.isDirectory();
                    time1 = f1.lastModified();
                    time2 = f2.lastModified();
                    name1 = f1.getName();
                    name2 = f2.getName();
                } else if (o1 instanceof FileCommonBean) {
                    FileCommonBean bean1 = (FileCommonBean) o1;
                    FileCommonBean bean2 = (FileCommonBean) o2;
                    b1Directory = 1 == bean1.getIsDir();
                    b2Directory = 1 == bean2.getIsDir();
                    time1 = bean1.getLocalLastModify();
                    time2 = bean2.getLocalLastModify();
                    name1 = bean1.getName();
                    name2 = bean2.getName();
                }

                if (b1Directory && !b2Directory) return -1;
                if (b2Directory && !b1Directory) return 1;

                // The operands are not swapped, so the oldest comes first. Ties still go by
                // ascending name, as in compare.
                int timeResult = Long.compare(time1, time2);
                if (timeResult == 0 && name1 != null && name2 != null) {
                    return name1.compareTo(name2);
                }
                return timeResult;
            };
        }
    }


    // ==================== 传输任务专用比较器 ====================

    /**
     * 获取传输任务比较器实例（复用单例）
     *
     * <p><b>排序规则：</b>
     * <ol>
     *   <li>STATE：状态升序</li>
     *   <li>PRIORITY：优先级降序（数值大的优先）</li>
     *   <li>CREATE_DATE：创建时间降序（最新的在前）</li>
     * </ol>
     *
     * @return TaskInfoComparator 比较器实例
     */
    public static TaskInfoComparator getTaskInfoComparator() {
        // Creates the instance on the first call and returns that same object afterwards. The
        // constructor is package-private, so code outside this package can obtain an instance only
        // through this method.
        if (taskInfoSorter == null) {
            taskInfoSorter = new TaskInfoComparator();
        }
        return taskInfoSorter;
    }

    /**
     * 传输任务排序比较器
     *
     * <p><b>公开类</b>：允许外部声明使用，同时 {@link #getTaskInfoComparator()} 返回其实例。
     *
     * <p><b>特点：</b>
     * <ul>
     *   <li>无状态设计</li>
     *   <li>复用实例避免重复创建</li>
     * </ul>
     */
    public static class TaskInfoComparator implements Comparator<TaskInfoTable> {

        TaskInfoComparator() {}

        @Override
        public int compare(TaskInfoTable o1, TaskInfoTable o2) {
            // 1. null 值处理：null 排在后面
            if (o1 == o2) {
                // The same reference, including two nulls, counts as equal.
                return 0;
            }
            // A single null row sorts after any non-null row.
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }

            // 2. 按 state 排序（升序）
            if ((o1.getState() == null) != (o2.getState() == null)) {
                // Exactly one state is null here, and the row with the null state goes last.
                return o1.getState() == null ? 1 : -1;
            }
            // Uses equals because the state is boxed, and == on boxed objects compares references
            // rather than values. Integer.compare then unboxes both values.
            if (o1.getState() != null && o2.getState() != null && !o1.getState().equals(o2.getState())) {
                // A lower state comes first. A null state sorts after any non-null one. If both
                // states are null, or both are equal, this step is skipped and priority decides.
                return Integer.compare(o1.getState(), o2.getState());
            }

            // 3. 按 priority 排序（降序）
            if ((o1.getPriority() == null) != (o2.getPriority() == null)) {
                // Exactly one priority is null here, and that row goes last.
                return o1.getPriority() == null ? 1 : -1;
            }
            if (o1.getPriority() != null && o2.getPriority() != null && !o1.getPriority().equals(o2.getPriority())) {
                // A higher priority comes first: 5 before 2. A single null priority sorts last; two
                // null or equal priorities skip to the creation date.
                return Integer.compare(o2.getPriority(), o1.getPriority());
            }

            // 4. 按创建时间排序（降序）
            if (o1.getCreateDate() == null && o2.getCreateDate() == null) {
                // Rows that tie on state and priority and have no creation dates compare as 0.
                return 0;
            }
            // A single missing creation date sorts after a present one.
            if (o1.getCreateDate() == null) {
                return 1;
            }
            if (o2.getCreateDate() == null) {
                return -1;
            }
            // The operands are swapped, so the newest comes first. Dates 2000 and 1000 give
            // Long.compare(1000, 2000) = -1, so the 2000 row leads.
            return Long.compare(o2.getCreateDate(), o1.getCreateDate());
        }
    }
}
