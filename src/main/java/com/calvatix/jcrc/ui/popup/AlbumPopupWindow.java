package com.calvatix.jcrc.ui.popup;

import android.view.View;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.file.CustomScanDirEntity;

import java.util.List;

/**
 * Folder (album) picker of the phone-media casting screens: the catalogue popup under the names
 * those screens use.
 */
public class AlbumPopupWindow extends CataloguePopup {

    public AlbumPopupWindow(BaseActivity activity, View anchor) {
        super(activity, anchor);
    }

    public void setOnDirSelectedListener(PopClickListener listener) {
        setPopClickListener(listener);
    }

    public void setOnAlbumSelectListener(PopClickListener listener) {
        setPopClickListener(listener);
    }

    public void setDirs(List<CustomScanDirEntity.CustomScanDirBean> dirs) {
        setData(dirs);
    }

    /** Closes the picker when the screen goes away. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
    }
}
