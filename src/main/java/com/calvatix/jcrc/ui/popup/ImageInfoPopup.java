/*
 * Shows file details (name, modify time, size, and remote and local folder) in a popup placed at
 * the bottom of a parent view. The content view and window are built once in the constructor, and
 * each show fills the text views from a FileCommonBean before opening. The close button does not
 * dismiss the window itself. It calls the abstract onClosed, so subclasses decide whether to call
 * dismissPopup.
 */
package com.calvatix.jcrc.ui.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.text.SimpleDateFormat;

public abstract class ImageInfoPopup {

    private Activity activity;
    private PopupWindow popupWindow;

    protected TextView titleView;

    protected TextView nameView;
    protected TextView modifyTimeView;
    protected TextView sizeView;
    protected TextView pathView;

    int yOffset = 0;

    public ImageInfoPopup(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.jcrc_view_image_info_pop, null);
        ImageView closeButton = contentView.findViewById(R.id.iv_close);

        titleView = contentView.findViewById(R.id.tv_title);
        nameView = contentView.findViewById(R.id.tv_title_name);
        modifyTimeView = contentView.findViewById(R.id.tv_modify_time);
        sizeView = contentView.findViewById(R.id.tv_size);
        pathView = contentView.findViewById(R.id.tv_path);

        int width = DeviceUtil2.getScreenWidth();
        int height = DeviceUtil2.getScreenHeight();

        // In portrait the popup spans the full width. In landscape its width is the screen height,
        // so a 2340 x 1080 landscape screen gives a 1080-pixel-wide popup.
        if (height > width) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow = new PopupWindow(contentView, height, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        DeviceUtil.setThrottledClickListener(closeButton, this::onCloseClick);
    }

    public abstract void onClosed();

    private void onCloseClick(Object r) throws Exception {
        onClosed();
    }

    public void dismissPopup() {
        // Does nothing when the window is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    protected void fillInfo(FileCommonBean fileInfo) {
        // A missing file only sets the name text; the time, size and path keep whatever the
        // previous show wrote.
        if (fileInfo == null) {
            nameView.setText("文件不存在");
            return;
        }
        String fileName = fileInfo.getName();
        long modifyTime = fileInfo.getModifyTimeForSafeBox();

        // The modify time is shown as date, weekday and 24-hour HH:mm separated by spaces, all
        // taken from the same timestamp.
        String time = DateUtil.formatChineseDateNoPadding(modifyTime);
        String week = DateUtil.getWeekdayName(modifyTime);
        String hourAndMin = new SimpleDateFormat("HH:mm").format(modifyTime);
        String fileSize = UnitUtil.formatFileSize(fileInfo.getSize());

        nameView.setText(fileName);
        nameView.requestLayout();
        modifyTimeView.setText(time + " " + week + " " + hourAndMin);
        sizeView.setText(fileSize);

        StringBuilder pathTxt = new StringBuilder();
        String remotePath = fileInfo.getPath();
        String localPath = fileInfo.getLocalPath();

        // The remote line comes first and ends with a newline, and the local line shows only the
        // parent folder of the local path. Either line is skipped when its path is empty.
        if (!TextUtils.isEmpty(remotePath)) {
            pathTxt.append(activity.getResources().getString(R.string.info_pop_item_remote_path));
            pathTxt.append(BoxFolderUtil.getCurrentPathForShow(BoxFolderUtil.getParentPath(remotePath), fileInfo.getDisplayName()));
            pathTxt.append("\n");
        }

        if (!TextUtils.isEmpty(localPath)) {
            pathTxt.append(activity.getResources().getString(R.string.info_pop_item_local_path));
            pathTxt.append(BoxFolderUtil.getParentPath(localPath));
        }
        pathView.setText(pathTxt.toString());
        pathView.requestLayout();
    }

    public void show(FileCommonBean fileInfo, View parent) {
        // Raises the popup above the bottom edge by the navigation bar height.
        showAt(fileInfo, parent, NavigationBarUtil.getNavigationBarHeight(activity));
    }

    public void showAt(FileCommonBean fileInfo, View parent, int y) {
        // Calling showAt while the popup is visible acts as a toggle. It dismisses without
        // refilling, so a second call with a different file closes the popup rather than switching
        // to that file.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            fillInfo(fileInfo);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, y);
        }
    }
}
