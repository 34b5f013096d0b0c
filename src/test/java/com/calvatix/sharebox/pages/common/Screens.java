package com.calvatix.sharebox.pages.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.robolectric.shadows.ShadowDialog;

/** Small ways to drive a screen as a user would: lay a list out, tap what shows a text. */
public final class Screens {

    private Screens() {
    }

    /** Lays the view out on a phone-sized screen so its list rows exist. */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The row of the list whose R.id.name shows exactly this name, or null. */
    public static View row(RecyclerView list, String name) {
        if (list == null) {
            return null;
        }
        // rows are tall and the default screen short: lay the whole list out at once
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button with this text in the dialog on top (e.g. 确定 of a ConfirmDialog), once that dialog shows and is laid out. */
    public static void tapInDialog(String text) {
        View[] button = new View[1];
        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && (button[0] = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null && button[0].isLaidOut());
        tap(button[0]);
    }

    /**
     * Taps the view as a user would: refuses one that is not shown, shows no word or image, or is smaller than
     * about 40dp (36dp) on a side.
     */
    public static void tap(View view) {
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        if (!view.isLaidOut() || view.isLayoutRequested()) {
            // a window just shown (popup, dialog) or a changed view is laid out on the looper's next pass
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!view.isShown()) {
            throw new AssertionError(name + " is not shown");
        }
        float min = 36 * view.getResources().getDisplayMetrics().density;
        if (view.getWidth() < min || view.getHeight() < min) {
            throw new AssertionError(name + " is too small to tap: " + view.getWidth() + "x" + view.getHeight() + " px");
        }
        if (!showsSomething(view)) {
            throw new AssertionError(name + " shows no word or image");
        }
        view.performClick();
    }

    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view.getForeground() != null) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) {
                if (d != null) {
                    return true;
                }
            }
            return text.getText().length() > 0 || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                    || view instanceof SwitchCompat && ((SwitchCompat) view).getThumbDrawable() != null;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsSomething(group.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        // a view of the app's own (a switch, a chart, a control pad) draws itself
        return view.getBackground() != null || !view.getClass().getName().startsWith("android");
    }
}
