/*
 * Gives typed access to the view_title_tab layout, whose root is a RadioGroup holding a left and a
 * right RadioButton. inflate creates it, and bind checks both buttons by ID, throwing a
 * NullPointerException that names the first one missing.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewTitleTabBinding implements ViewBinding {
    /**
     * Returned by getRoot typed as a RadioGroup rather than a plain View.
     */
    @NonNull
    private final RadioGroup rootView;

    @NonNull
    public final RadioButton rbTabLeft;

    @NonNull
    public final RadioButton rbTabRight;

    private ViewTitleTabBinding(@NonNull RadioGroup rootView, @NonNull RadioButton rbTabLeft,
                                @NonNull RadioButton rbTabRight) {
        this.rootView = rootView;
        this.rbTabLeft = rbTabLeft;
        this.rbTabRight = rbTabRight;
    }

    @Override
    @NonNull
    public RadioGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTitleTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewTitleTabBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only informs layout parameters; attaching happens below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.view_title_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTitleTabBinding bind(@NonNull View rootView) {
        int id;
        // rb_tab_left is checked first, so if both buttons are absent, the message names
        // rb_tab_left.
        missingId:
        {
            id = R.id.rb_tab_left;
            RadioButton rbTabLeft = rootView.findViewById(id);
            if (rbTabLeft == null) {
                break missingId;
            }

            id = R.id.rb_tab_right;
            RadioButton rbTabRight = rootView.findViewById(id);
            if (rbTabRight == null) {
                break missingId;
            }

            // Cast to RadioGroup; a root of another type throws ClassCastException.
            return new ViewTitleTabBinding((RadioGroup) rootView, rbTabLeft, rbTabRight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
