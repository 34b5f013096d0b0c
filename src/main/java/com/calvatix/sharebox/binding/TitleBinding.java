/*
 * Binds the view_title layout, whose root must be a RelativeLayout, to a back ImageView, a
 * RelativeLayout and a TextView. bind looks them up in order and builds the instance only when all
 * three exist. Otherwise it throws a NullPointerException naming the first missing id. The inflate
 * overloads inflate the layout and delegate to bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TitleBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView buttonBackImg;

    @NonNull
    public final RelativeLayout titleBack;

    @NonNull
    public final TextView titleName;

    private TitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView buttonBackImg,
            @NonNull RelativeLayout titleBack, @NonNull TextView titleName) {
        this.rootView = rootView;
        this.buttonBackImg = buttonBackImg;
        this.titleBack = titleBack;
        this.titleName = titleName;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The order is button_back_img, title_back, title_name. id is reassigned before each
            // search, so if title_back is missing, the message names title_back and title_name is
            // never checked.
            id = R.id.button_back_img;
            ImageView buttonBackImg = rootView.findViewById(id);
            if (buttonBackImg != null) {
                id = R.id.title_back;
                RelativeLayout titleBack = rootView.findViewById(id);
                if (titleBack != null) {
                    id = R.id.title_name;
                    TextView titleName = rootView.findViewById(id);
                    if (titleName != null) {
                        // The root cast comes after the three lookups, so a wrong root type
                        // appears as ClassCastException, not a missing-id error.
                        return new TitleBinding((RelativeLayout) rootView, buttonBackImg,
                            titleBack, titleName);
                    }
                    break missingId;
                }
                break missingId;
            }
            break missingId;
        }
        // Only the first missing id is reported, turned into its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the layout root as the returned view. Attachment is explicit via addView and
        // throws when attachToParent is true with a null parent.
        View root = inflater.inflate(R.layout.view_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
