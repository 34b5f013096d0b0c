/*
 * Holds one PopupWindow, built in the constructor around the inflated details layout. show fills
 * the views from a FileCommonBean and then anchors the sheet at the bottom, raised by the
 * navigation bar height. Every close goes through PopupWindow.dismiss, whose listener calls the
 * five empty hooks in a fixed order. The show, isShowing and dismiss variants all forward to the
 * same three methods.
 */
package com.calvatix.sharebox.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.ViewImageInfoPopBinding;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * File details sheet (name, time, size, box and local folder) shown from the bottom of a screen.
 * However it closes (close button, a second show, dismiss), every close hook below runs once, so a
 * screen overrides the one it names to hide its mask.
 */
public class BasePopup {

    private final Activity activity;
    private final PopupWindow popupWindow;
    protected final ViewImageInfoPopBinding binding;

    public BasePopup(Activity activity) {
        this.activity = activity;
        binding = ViewImageInfoPopBinding.inflate(LayoutInflater.from(activity));

        int width = DeviceUtil2.getScreenWidth();
        int height = DeviceUtil2.getScreenHeight();
        // Full width in portrait; in landscape as wide as the screen is high.
        popupWindow = new PopupWindow(binding.getRoot(), height > width ? ViewGroup.LayoutParams.MATCH_PARENT : height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches do not close the sheet; disabling clipping lets the window be positioned
        // without being clamped to the screen bounds.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        // The listener fires after every dismissal, whatever caused it, including the toggle-off
        // in show.
        popupWindow.setOnDismissListener(this::onPopupWindowDismissed);

        binding.ivClose.setOnClickListener(v -> dismiss());
    }

    private void onPopupWindowDismissed() {
        // Hooks run in this order; a subclass overriding more than one sees onDismiss first and
        // onPopupDismissed last.
        onDismiss();
        onCancel();
        onClose();
        onPopupDismiss();
        onPopupDismissed();
    }

    /** Close hooks: all run after the sheet has closed. */
    public void onDismiss() {
    }

    public void onCancel() {
    }

    public void onClose() {
    }

    public void onPopupDismiss() {
    }

    public void onPopupDismissed() {
    }

    /**
     * Shows the details of bean above the navigation bar. A second call while showing closes the
     * sheet instead.
     */
    public void show(FileCommonBean bean, View parent) {
        // While showing, the bean is ignored and the call only closes the sheet.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        fillInfo(bean);
        // The y offset lifts the sheet above the navigation bar, e.g. a 126 px bar places its
        // bottom edge 126 px above the screen bottom.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, NavigationBarUtil.getNavigationBarHeight(activity));
    }

    public void show(File file, View parent) {
        // Whatever the conversion returns goes through the same null check in fillInfo.
        show(FileUtil.toFileCommonBean(file), parent);
    }

    public void showInfo(FileCommonBean bean, View parent) {
        show(bean, parent);
    }

    public void showFileInfo(FileCommonBean bean, View parent) {
        show(bean, parent);
    }

    public void showPop(FileCommonBean bean, View parent) {
        show(bean, parent);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public boolean isPopupShowing() {
        return isShowing();
    }

    public boolean isPopShowing() {
        return isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissPopup() {
        dismiss();
    }

    public void dismissPop() {
        dismiss();
    }

    public void hidePopup() {
        dismiss();
    }

    protected void fillInfo(FileCommonBean bean) {
        // For a null bean the other fields are cleared so values from a previously shown file do
        // not stay visible.
        if (bean == null) {
            binding.tvTitleName.setText("文件不存在");
            binding.tvModifyTime.setText("");
            binding.tvSize.setText("");
            binding.tvPath.setText("");
            return;
        }
        long time = bean.getModifyTimeForSafeBox();
        binding.tvTitleName.setText(bean.getName());
        // Date, weekday name and 24-hour time are joined by spaces; format(Object) accepts the
        // long as milliseconds, in the default time zone.
        binding.tvModifyTime.setText(DateUtil.formatChineseDateNoPadding(time) + " " + DateUtil.getWeekdayName(time)
                + " " + new SimpleDateFormat("HH:mm").format(time));
        binding.tvSize.setText(UnitUtil.formatFileSize(bean.getSize()));

        StringBuilder pathText = new StringBuilder();
        String remotePath = bean.getPath();
        String localPath = bean.getLocalPath();
        // The remote line shows the parent folder via BoxFolderUtil with the display name, and
        // ends in a newline that separates it from the local line.
        if (!TextUtils.isEmpty(remotePath)) {
            pathText.append(activity.getResources().getString(R.string.info_pop_item_remote_path));
            pathText.append(BoxFolderUtil.getCurrentPathForShow(BoxFolderUtil.getParentPath(remotePath), bean.getDisplayName()));
            pathText.append("\n");
        }
        if (!TextUtils.isEmpty(localPath)) {
            pathText.append(activity.getResources().getString(R.string.info_pop_item_local_path));
            // Only the parent folder of the local path is shown; with both paths empty the path
            // text is cleared.
            pathText.append(BoxFolderUtil.getParentPath(localPath));
        }
        binding.tvPath.setText(pathText.toString());
    }
}
