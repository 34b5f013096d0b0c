/*
 * Declares four callbacks, each keyed by an owner tag and a phone tag; three of them also pass a
 * list of FileCommonBean items.
 */
package com.calvatix.framwork.backup;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;

public interface AlbumLoadListener {
    public void onStart(String ownerTag,String phoneTag);
    public void onCache(String ownerTag,String phoneTag,ArrayList<FileCommonBean> items);
    public void onMerge(String ownerTag,String phoneTag,ArrayList<FileCommonBean> items);
    public void onUnBackup(String ownerTag,String phoneTag,ArrayList<FileCommonBean> items);
}
