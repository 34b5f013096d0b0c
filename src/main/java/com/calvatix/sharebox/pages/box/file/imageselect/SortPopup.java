/*
 * Drop-down sort menu with time, size and name rows: a tap on a row picks that row's code, closes
 * the popup and passes the code to the listener. The last code picked is kept in sortType, and
 * each row uses it to choose between its two codes. The popup is built once in the constructor,
 * and showBelow or showAsDropDown only opens it when it is not already open.
 */
package com.calvatix.sharebox.pages.box.file.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.UnitUtil;

/**
 * Drop-down sort menu of the document pickers. The codes handed to the listener are the ones the
 * pickers sort by: 0 newest first, 3 oldest first, 1 largest first, 4 smallest first, 2 and 5 the
 * two name orders. A second click on the same row flips its order.
 */
public class SortPopup {

    public interface PopClickListener {
        void onSortSelected(int sortType);
    }

    private final PopupWindow popupWindow;
    private PopClickListener listener;
    /**
     * Starts at 0, so the very first tap on the time row yields 3, and a tap on size or name
     * yields 1 or 2.
     */
    private int sortType = 0;

    public SortPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.jcrc_view_sort_pop, null);
        TextView timeText = contentView.findViewById(R.id.tv_sort_by_modify_time);
        TextView nameText = contentView.findViewById(R.id.tv_sort_by_name);
        TextView sizeText = contentView.findViewById(R.id.tv_sort_by_size);
        View typeText = contentView.findViewById(R.id.tv_sort_by_type);
        // The type row is looked up as a plain View and hidden only if the layout has it, so a
        // layout without it still works.
        if (typeText != null) {
            typeText.setVisibility(View.GONE);
        }
        popupWindow = new PopupWindow(contentView, UnitUtil.dpToPx(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus off, the popup does not take key focus from the page beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // Each row gives its reverse code only when it was the last one picked: from 0 the time
        // row gives 3, and from 3, or from any other code, it gives 0.
        DeviceUtil.setThrottledClickListener(timeText, o -> select(sortType == 0 ? 3 : 0));
        DeviceUtil.setThrottledClickListener(sizeText, o -> select(sortType == 1 ? 4 : 1));
        DeviceUtil.setThrottledClickListener(nameText, o -> select(sortType == 2 ? 5 : 2));
    }

    public void setPopClickListener(PopClickListener listener) {
        this.listener = listener;
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * The code is stored before the popup closes and the listener runs, so the next tap already
     * toggles from it; with no listener set, only the stored code and the dismissal take effect.
     */
    private void select(int type) {
        sortType = type;
        popupWindow.dismiss();
        if (listener != null) {
            listener.onSortSelected(type);
        }
    }
}
