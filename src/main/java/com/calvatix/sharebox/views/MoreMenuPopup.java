/*
 * Shows a bottom sheet of seven action rows, built once in the constructor into the shared
 * more-action layout, with its file header hidden. Each row is wired to one MoreMenuCallback
 * method. The callback field is read only when a row is tapped, so setMenuCallback may be called
 * before or after the sheet is built and may replace an earlier callback. showMenu and hideMenu
 * check isShowing first, so repeated calls do nothing.
 */
package com.calvatix.sharebox.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.MoreActionPopBinding2;
import com.calvatix.sharebox.binding.MoreActionPopItemBinding;
import com.calvatix.sharebox.util.DeviceUtil2;

import lib.core.app.callback.MoreMenuCallback;

/**
 * "More" sheet of the picture viewer: favorite, rename, TV play, download, share, open with and
 * delete. A row tap closes the sheet and reports the row to the {@link MoreMenuCallback}.
 */
public class MoreMenuPopup {

    private static final String TAG = "MoreMenuPopup";

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final MoreActionPopBinding2 binding;
    /**
     * Null until setMenuCallback is called; with no callback a row tap still closes the sheet but
     * reports nothing.
     */
    private MoreMenuCallback callback;

    /** opTag names the screen that opened the viewer; it is only logged. */
    public MoreMenuPopup(Activity activity, String opTag) {
        this.activity = activity;
        JCLog.i(TAG, "MoreMenuPopup opTag=" + opTag);
        binding = MoreActionPopBinding2.inflate(LayoutInflater.from(activity));
        binding.clHeader.setVisibility(View.GONE);
        // Rows appear top to bottom in the order they are added here, and each lambda reads the
        // callback field at click time.
        addItem(activity.getString(R.string.my_folder_more_menu_favorite), () -> callback.onFavoriteClick());
        addItem("重命名", () -> callback.onRenameClick());
        addItem("电视播放", () -> callback.onDirectPlayClick());
        addItem("下载", () -> callback.onDownloadClick());
        addItem("分享", () -> callback.onShareClick());
        addItem("用其他应用打开", () -> callback.onOpenWithClick());
        addItem(activity.getString(R.string.delete), () -> callback.onDeleteClick());

        int width = DeviceUtil2.getScreenWidth();
        int height = DeviceUtil2.getScreenHeight();
        // When the reported height exceeds the width the sheet spans the full width; otherwise it
        // is as wide as the height, e.g. 2400 by 1080 gives 1080 px.
        popupWindow = new PopupWindow(binding.getRoot(), height > width ? ViewGroup.LayoutParams.MATCH_PARENT : height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not outside-touchable, so a touch outside leaves the sheet open; only
        // a row tap or hideMenu closes it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
    }

    private void addItem(String text, Runnable action) {
        MoreActionPopItemBinding item = MoreActionPopItemBinding.inflate(LayoutInflater.from(activity), binding.llContainer, false);
        item.tvText.setText(text);
        item.getRoot().setOnClickListener(v -> {
            // The sheet is hidden before the action runs, so a callback that opens a rename dialog
            // or share chooser does so after the sheet has gone.
            hideMenu();
            if (callback != null) {
                action.run();
            }
        });
        binding.llContainer.addView(item.getRoot());
    }

    public void setMenuCallback(MoreMenuCallback callback) {
        this.callback = callback;
    }

    public void showMenu(View parent) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isMenuShowing() {
        return popupWindow.isShowing();
    }

    public void hideMenu() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
