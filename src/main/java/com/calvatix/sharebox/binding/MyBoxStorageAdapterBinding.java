/*
 * Exposes the five views of the item_my_box_storage_adapter layout, including a
 * RoundCornerImageView and a ProgressBar, as public final fields. An instance comes only from
 * bind, which either finds every view under the given root or throws. The two inflate overloads
 * just create that root first. Because views are looked up from the root passed in, bind can also
 * wrap an item view that was already inflated.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class MyBoxStorageAdapterBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundCornerImageView icon;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView size;

    @NonNull
    public final ProgressBar spaceProgressBar;

    @NonNull
    public final View vBackground;

    /**
     * Stores references only and changes no view, so text, progress and images stay as the layout
     * set them.
     */
    private MyBoxStorageAdapterBinding(@NonNull ConstraintLayout rootView,
            @NonNull RoundCornerImageView icon, @NonNull TextView name, @NonNull TextView size,
            @NonNull ProgressBar spaceProgressBar, @NonNull View vBackground) {
        this.rootView = rootView;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.spaceProgressBar = spaceProgressBar;
        this.vBackground = vBackground;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyBoxStorageAdapterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyBoxStorageAdapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, is used only for layout params during inflation; attachToParent
        // true requires a non-null parent, since addView is then called on it.
        View root = inflater.inflate(R.layout.item_my_box_storage_adapter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyBoxStorageAdapterBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Lookups run icon, name, size, space_progress_bar, v_background; the first null ends
            // the block with id set to that view's resource.
            id = R.id.icon;
            RoundCornerImageView icon = rootView.findViewById(R.id.icon);
            if (icon == null) {
                break missingId;
            }
            id = R.id.name;
            TextView name = rootView.findViewById(R.id.name);
            if (name == null) {
                break missingId;
            }
            id = R.id.size;
            TextView size = rootView.findViewById(R.id.size);
            if (size == null) {
                break missingId;
            }
            id = R.id.space_progress_bar;
            ProgressBar spaceProgressBar = rootView.findViewById(R.id.space_progress_bar);
            if (spaceProgressBar == null) {
                break missingId;
            }
            id = R.id.v_background;
            View vBackground = rootView.findViewById(R.id.v_background);
            if (vBackground == null) {
                break missingId;
            }
            // The root must itself be a ConstraintLayout for this cast to succeed.
            return new MyBoxStorageAdapterBinding((ConstraintLayout) rootView, icon, name, size,
                    spaceProgressBar, vBackground);
        }
        // Reached only through a break, so id is the view that failed; a layout missing only
        // v_background passes four checks and reports v_background.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
