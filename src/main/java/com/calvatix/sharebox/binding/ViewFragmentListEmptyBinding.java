/*
 * Gives typed access to the view_fragment_list_by_type_adapter_empty layout: a ConstraintLayout
 * root with an image and two text views. inflate creates it and passes the root to bind, which
 * requires all three views and throws a NullPointerException naming the first missing ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewFragmentListEmptyBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivEmpty;

    @NonNull
    public final TextView tvButtonAdd;

    @NonNull
    public final TextView tvEmpty;

    private ViewFragmentListEmptyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEmpty, @NonNull TextView tvButtonAdd,
                                         @NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.ivEmpty = ivEmpty;
        this.tvButtonAdd = tvButtonAdd;
        this.tvEmpty = tvEmpty;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewFragmentListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFragmentListEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // The layout's resource name differs from the class name; bind itself accepts any
        // ConstraintLayout root that holds the three IDs.
        View root = inflater.inflate(R.layout.view_fragment_list_by_type_adapter_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewFragmentListEmptyBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run iv_empty, then tv_button_add, then tv_empty, so when several are missing,
        // the earliest one is named.
        missingId:
        {
            id = R.id.iv_empty;
            ImageView ivEmpty = rootView.findViewById(id);
            if (ivEmpty == null) {
                break missingId;
            }

            id = R.id.tv_button_add;
            TextView tvButtonAdd = rootView.findViewById(id);
            if (tvButtonAdd == null) {
                break missingId;
            }

            id = R.id.tv_empty;
            TextView tvEmpty = rootView.findViewById(id);
            if (tvEmpty == null) {
                break missingId;
            }

            // Cast to ConstraintLayout; another root type throws ClassCastException.
            return new ViewFragmentListEmptyBinding((ConstraintLayout) rootView, ivEmpty, tvButtonAdd,
                    tvEmpty);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
