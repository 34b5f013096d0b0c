/*
 * Wraps the R.layout.common_list_empty_foot layout and keeps only its root, looking up no child
 * views. bind checks the view for null and casts it. The inflate methods create the layout, add it
 * to a parent on request, then call bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

public final class CommonListEmptyFootBinding implements androidx.viewbinding.ViewBinding {

    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    /**
     * Only bind calls this, after the null check.
     */
    private CommonListEmptyFootBinding(@androidx.annotation.NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @androidx.annotation.NonNull
    public static CommonListEmptyFootBinding bind(@androidx.annotation.NonNull View rootView) {
        // Needed because no lookup runs on rootView. Casting null never throws, so without this
        // check getRoot() would return null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here. Because no ID lookup runs, this
        // class has no missing-view error path.
        return new CommonListEmptyFootBinding((ConstraintLayout) rootView);
    }

    @androidx.annotation.NonNull
    public static CommonListEmptyFootBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CommonListEmptyFootBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.common_list_empty_foot, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
