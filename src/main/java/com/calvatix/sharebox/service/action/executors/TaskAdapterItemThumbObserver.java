/*
 * Callback that receives a thumbnail Bitmap for the item with the given uuid.
 */
package com.calvatix.sharebox.service.action.executors;

import android.graphics.Bitmap;

public interface TaskAdapterItemThumbObserver {
    void onThumbGet(String uuid, Bitmap bitmap);
}
