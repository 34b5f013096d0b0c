package com.calvatix.sharebox.util;

import android.view.View;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * Click binding that lets through only the first click in each second.
 */
public class ClickUtil {

    private ClickUtil() {
    }

    public static void throttleClick(View view, Consumer<? super Unit> consumer) {
        DeviceUtil.setThrottledClickListener(view, consumer);
    }
}
