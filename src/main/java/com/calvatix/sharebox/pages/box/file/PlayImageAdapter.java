/*
 * Concrete grid adapter for BoxRecentMoreImageListActivity; a tap plays the entry at that position
 * in the activity's recentList.
 */
package com.calvatix.sharebox.pages.box.file;

import android.content.Context;

import com.calvatix.framwork.bean.BoxRecentEntity;

import java.util.List;

class PlayImageAdapter extends BoxRecentMoreImageListActivity.ImageAdapter{

    final BoxRecentMoreImageListActivity activity;

    PlayImageAdapter(BoxRecentMoreImageListActivity activity, Context context, List items, String boxCode) {
        // Qualified super call, needed because ImageAdapter is an inner class of the activity.
        activity.super(context, items, boxCode);
        this.activity = activity;
    }


    @Override
    public void onItemClick(int position) {
        BoxRecentEntity entity = activity.recentList.get(position);
        activity.play(entity);
    }
}
