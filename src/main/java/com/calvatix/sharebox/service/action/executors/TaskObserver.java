/*
 * Callbacks for each stage of a task's lifecycle, from prepare through progress to finish, stop,
 * error or delete, each carrying a Bundle.
 */
package com.calvatix.sharebox.service.action.executors;

import android.os.Bundle;

public interface TaskObserver {
    void onPrepare(Bundle bundle);
    void onStart(Bundle bundle);
    void onProgress(Bundle bundle);
    void onStop(Bundle bundle);
    void onPreFinish(Bundle bundle);
    void onFinish(Bundle bundle);
    void onError(Bundle bundle);
    void onDelete(Bundle bundle);
}
