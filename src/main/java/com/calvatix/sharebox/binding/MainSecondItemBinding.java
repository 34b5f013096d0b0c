/*
 * Binds the main_second_item layout, rooted at a RelativeLayout, to one ImageView and one
 * TextView. inflate builds the tree and passes its root to bind. bind looks up main_item_iv and
 * then main_item_tv, and throws a NullPointerException naming the first id it cannot find. When
 * both are present, the private constructor stores them as mainItemIcon and mainItemText.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class MainSecondItemBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final ImageView mainItemIcon;

    @androidx.annotation.NonNull
    public final TextView mainItemText;

    /**
     * Parameter names follow the ids main_item_iv and main_item_tv; values are assigned by
     * position to differently named fields.
     */
    private MainSecondItemBinding(@androidx.annotation.NonNull RelativeLayout rootView, @androidx.annotation.NonNull ImageView mainItemIv, @androidx.annotation.NonNull TextView mainItemTv) {
        this.rootView = rootView;
        this.mainItemIcon = mainItemIv;
        this.mainItemText = mainItemTv;
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static MainSecondItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static MainSecondItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout's own root comes back for bind; the parent only
        // supplies LayoutParams, and addView attaches it when asked, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.main_second_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static MainSecondItemBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        // If neither view exists, only main_item_iv is reported, because the block breaks at the
        // first miss.
        missingId: {
            id = R.id.main_item_iv;
            ImageView mainItemIcon = rootView.findViewById(id);
            if (mainItemIcon == null) {
                break missingId;
            }
            id = R.id.main_item_tv;
            TextView mainItemText = rootView.findViewById(id);
            if (mainItemText == null) {
                break missingId;
            }
            // The root must be a RelativeLayout, or this cast throws ClassCastException.
            return new MainSecondItemBinding((RelativeLayout) rootView, mainItemIcon, mainItemText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
