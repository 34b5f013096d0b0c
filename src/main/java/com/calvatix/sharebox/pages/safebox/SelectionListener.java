/*
 * Callback that receives the number of currently selected files.
 */
package com.calvatix.sharebox.pages.safebox;

public interface SelectionListener {
    void onSelectCountChanged(int size);
}
