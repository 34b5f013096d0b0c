// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView), not the real library:
// show() asks for the date (and the time of day when hours are asked) with the platform's dialogs, clamps the pick
// to the allowed range and hands it to the select listener; the dismiss listener hears every close.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private OnDismissListener dismissListener;
    private Dialog showing;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * When the builder was given no date this call is ignored, and otherwise it overwrites the
     * builder's own Calendar in place; the library's picker takes the new date in either case.
     */
    public void setDate(Calendar date) {
        if (date != null && this.date != null) {
            this.date.setTimeInMillis(date.getTimeInMillis());
        }
    }

    public TimePickerView setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public void show() {
        final Calendar picked = Calendar.getInstance();
        if (date != null) {
            picked.setTimeInMillis(date.getTimeInMillis());
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            picked.set(year, month, day);
            boolean askTime = type != null && type.length > 3 && type[3];
            if (askTime) {
                TimePickerDialog timeDialog = new TimePickerDialog(context, (tp, hour, minute) -> {
                    picked.set(Calendar.HOUR_OF_DAY, hour);
                    picked.set(Calendar.MINUTE, minute);
                    deliver(picked);
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
                timeDialog.setOnDismissListener(d -> onClosed());
                showing = timeDialog;
                timeDialog.show();
            } else {
                deliver(picked);
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) {
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        dialog.setOnDismissListener(d -> {
            if (showing == dialog) {
                onClosed();
            }
        });
        showing = dialog;
        dialog.show();
    }

    private void deliver(Calendar picked) {
        long millis = picked.getTimeInMillis();
        if (startDate != null && millis < startDate.getTimeInMillis()) {
            millis = startDate.getTimeInMillis();
        }
        if (endDate != null && millis > endDate.getTimeInMillis()) {
            millis = endDate.getTimeInMillis();
        }
        if (listener != null) {
            // The library passes the view that was clicked, but this stub always passes null, and
            // a time outside the range is clamped here instead of being kept out by the picker's
            // wheels.
            listener.onTimeSelect(new Date(millis), null);
        }
    }

    private void onClosed() {
        showing = null;
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public boolean isShowing() {
        return showing != null && showing.isShowing();
    }

    public void dismiss() {
        if (showing != null) {
            showing.dismiss();
        }
    }
}
