package com.calvatix.sharebox.widgets;

import android.content.Context;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

/**
 * Date-and-time picker of the share and collect screens (validity end). The builders are the
 * picker library's builder under the names those screens use.
 */
public class TimePickerDialog {

    private TimePickerDialog() {
    }

    public static class Builder extends TimePickerBuilder {
        public Builder(Context context, OnTimeSelectListener listener) {
            super(context, listener);
        }
    }

    public static class TimePickerDialogBuilder extends TimePickerBuilder {
        public TimePickerDialogBuilder(Context context, OnTimeSelectListener listener) {
            super(context, listener);
        }
    }
}
