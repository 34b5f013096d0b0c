package com.calvatix.sharebox.widgets;

import android.app.Activity;

/**
 * Details sheet of the image and video viewers; the same sheet as {@link BasePopup}.
 */
public class InfoPopup extends BasePopup {

    public InfoPopup(Activity activity) {
        super(activity);
    }
}
