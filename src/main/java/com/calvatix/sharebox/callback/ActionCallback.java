/*
 * Callback with no arguments and no result that runs one action.
 */
package com.calvatix.sharebox.callback;

public interface ActionCallback {
    void run();
}
