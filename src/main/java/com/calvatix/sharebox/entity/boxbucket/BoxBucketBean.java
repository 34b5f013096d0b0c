/*
 * Holds a count and a list of entries, each pairing a folder path, a file name and a count.
 */
package com.calvatix.sharebox.entity.boxbucket;

import java.util.List;

public class BoxBucketBean {



    public int total;/* ---- 桶中文件总数----*/
    public List<ListBean> list;

    public static class ListBean {
            public String path;         /*---- 文件夹路径 ----*/
            public String name;         /*---- 文件名 ----*/
            public int count;            /*---- 相同文件名的文件个数 ----*/



    }
}
