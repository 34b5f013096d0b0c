/*
 * Holds the views of one search list item: its ConstraintLayout root, a logo image and a name
 * text. Callers either inflate box_search_adapter_item through an inflate overload or pass an
 * already inflated view to bind. Both paths end in bind, which finds each view by ID and throws as
 * soon as one is absent.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * 搜索适配器
 */
public final class BoxSearchAdapterItemBinding implements androidx.viewbinding.ViewBinding {

    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final AppCompatImageView aivSearcLogo;

    @androidx.annotation.NonNull
    public final AppCompatTextView atvName;

    private BoxSearchAdapterItemBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
            @androidx.annotation.NonNull AppCompatImageView aivSearcLogo, @androidx.annotation.NonNull AppCompatTextView atvName) {
        this.rootView = rootView;
        this.aivSearcLogo = aivSearcLogo;
        this.atvName = atvName;
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static BoxSearchAdapterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static BoxSearchAdapterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the item root itself, not the parent, and bind needs
        // the root. The parent still supplies layout params. When attachToParent is true, parent
        // must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.box_search_adapter_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static BoxSearchAdapterItemBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // A failed lookup jumps straight out of this labelled block, and id still holds the ID
        // that was not found. For example, if the logo is present and atv_name is absent, id is
        // R.id.atv_name when the block exits.
        missingId: {
            id = R.id.aiv_searc_logo;
            AppCompatImageView aivSearcLogo = rootView.findViewById(R.id.aiv_searc_logo);
            if (aivSearcLogo == null) {
                break missingId;
            }

            id = R.id.atv_name;
            AppCompatTextView atvName = rootView.findViewById(R.id.atv_name);
            if (atvName == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root type
            // throws ClassCastException here.
            return new BoxSearchAdapterItemBinding((ConstraintLayout) rootView, aivSearcLogo, atvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
