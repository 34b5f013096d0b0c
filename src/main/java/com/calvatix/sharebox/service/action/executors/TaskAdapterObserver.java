/*
 * Callbacks that announce the adapter data was initialized or has changed.
 */
package com.calvatix.sharebox.service.action.executors;

public interface TaskAdapterObserver {
    void onChange();
    void onInit();
}
