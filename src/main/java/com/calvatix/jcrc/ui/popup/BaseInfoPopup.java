package com.calvatix.jcrc.ui.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calvatix.sharebox.entity.FileCommonBean;

/**
 * Info sheet of the casting screens (jcrc_view_image_info_pop). By default it shows the file's name,
 * time, size and paths; a screen may fill the four lines itself (bindFileInfo / fillInfo), e.g. a web
 * link's title, provider, address and safety hint. Closing it (close button or dismiss) runs the
 * onDismiss/onClose hooks once.
 */
public class BaseInfoPopup extends ImageInfoPopup {
    // the four lines of the sheet under the names the screens use
    protected final TextView nameText;
    protected final TextView hostText;
    protected final TextView pathText;
    protected final TextView safetyText;
    protected final TextView providerView;
    protected final TextView hintView;

    public BaseInfoPopup(Activity activity) {
        super(activity);
        nameText = nameView;
        hostText = modifyTimeView;
        providerView = modifyTimeView;
        pathText = pathView;
        safetyText = sizeView;
        hintView = sizeView;
    }

    @Override
    public void onClosed() {
        dismiss();
    }

    /** Closes the sheet if it shows, then runs the close hooks. */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        dismissPopup();
        onDismiss();
        onClose();
    }

    public void onDismiss() {
    }

    public void onClose() {
    }

    public void showPopup(FileCommonBean bean, View parent) {
        show(bean, parent);
    }

    @Override
    protected void fillInfo(FileCommonBean bean) {
        bindFileInfo(bean);
    }

    protected void bindFileInfo(FileCommonBean bean) {
        super.fillInfo(bean);
    }
}
