/*
 * Plain holder of a count and a list of shared file records.
 */
package com.calvatix.sharebox.entity.boxbucket;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.List;

public class BoxBucketListBean {

    public int total;          /*----- 已请求到的文件数量 -----*/
    public List<FileCommonBean> list;

}
