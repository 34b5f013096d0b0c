/*
 * Turns checkbox changes into updates of the owning activity's popup, selection flag and header
 * text. Checking any item shows the popup. Unchecking scans for a remaining checked item and hides
 * the popup only when none is left.
 */
package com.calvatix.sharebox.pages.box;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.sharelistbean.Sharelist_Item;

import java.util.List;

class ShareListAdapterImpl extends BoxUserShareListActivity.ShareListAdapter {
    final BoxUserShareListActivity activity;

    ShareListAdapterImpl(BoxUserShareListActivity activity, List items) {
        // Needed because ShareListAdapter is an inner class and must be bound to an activity
        // instance.
        activity.super(items);
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(int position, Boolean isChecked) {
        // Does nothing when the activity's list is empty.
        if (activity.shareItems == null || activity.shareItems.size() == 0) {
            return;
        }
        if (isChecked == false) {
            boolean hasSomeChecked = false;
            // The loop stops at the first checked item. If it runs to the end, hasSomeChecked
            // holds the last item's flag, which is then false.
            for (Sharelist_Item item : activity.shareItems) {
                hasSomeChecked = item.isChecked();
                if (hasSomeChecked) {
                    activity.hasCheckedItems = true;
                    break;
                }
            }
            if (!hasSomeChecked) {
                activity.hasCheckedItems = false;
                activity.hideActionPopup();
            }
        } else {
            activity.hasCheckedItems = true;
            activity.showActionPopup();
        }
        JCLog.i("BoxUserShareListActivity", "hasSomeThingChecked=" + activity.hasCheckedItems);
        activity.headerText.setText(activity.getTitleText());
    }
}
