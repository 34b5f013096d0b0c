/*
 * Holds typed references to six views of R.layout.activity_login_website: two RelativeLayouts, one
 * ImageView and three TextViews, under a RelativeLayout root. bind finds them by ID in
 * alphabetical order of ID name and throws naming the first one absent. inflate creates the
 * layout, attaches it to a parent only on request, then runs bind. The private constructor is
 * reached only from bind, so each field is non-null and fixed once built.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class LoginWebsiteBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Found at R.id.cancel_button. The field is typed RelativeLayout, so the view at that ID must
     * be a RelativeLayout or a subclass, or bind throws ClassCastException.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout cancelLayout;
    @androidx.annotation.NonNull
    public final RelativeLayout confirmLayout;
    @androidx.annotation.NonNull
    public final ImageView confirmIcon;
    /**
     * Found at R.id.confirm_text. It is a separate view from confirmButtonText at
     * R.id.tv_confirm_button, and both must exist.
     */
    @androidx.annotation.NonNull
    public final TextView confirmText;
    @androidx.annotation.NonNull
    public final TextView cancelButtonText;
    @androidx.annotation.NonNull
    public final TextView confirmButtonText;
    /**
     * getRoot() returns this as a RelativeLayout, narrowing the View type declared by ViewBinding.
     */
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    private LoginWebsiteBinding(@androidx.annotation.NonNull RelativeLayout rootView,
                                @androidx.annotation.NonNull RelativeLayout cancelLayout,
                                @androidx.annotation.NonNull RelativeLayout confirmLayout,
                                @androidx.annotation.NonNull ImageView confirmIcon,
                                @androidx.annotation.NonNull TextView confirmText,
                                @androidx.annotation.NonNull TextView cancelButtonText,
                                @androidx.annotation.NonNull TextView confirmButtonText) {
        this.rootView = rootView;
        this.cancelLayout = cancelLayout;
        this.confirmLayout = confirmLayout;
        this.confirmIcon = confirmIcon;
        this.confirmText = confirmText;
        this.cancelButtonText = cancelButtonText;
        this.confirmButtonText = confirmButtonText;
    }

    @androidx.annotation.NonNull
    public static LoginWebsiteBinding bind(@androidx.annotation.NonNull View rootView) {
        // Tracks the ID being tried. After the block it holds the ID whose lookup returned null.
        int id;
        {
            id = R.id.cancel_button;
            RelativeLayout cancelLayout = rootView.findViewById(id);
            if (cancelLayout != null) {
                id = R.id.confirm_button;
                RelativeLayout confirmLayout = rootView.findViewById(id);
                if (confirmLayout != null) {
                    id = R.id.confirm_img;
                    ImageView confirmIcon = rootView.findViewById(id);
                    if (confirmIcon != null) {
                        id = R.id.confirm_text;
                        TextView confirmText = rootView.findViewById(id);
                        if (confirmText != null) {
                            id = R.id.tv_cancel_button;
                            TextView cancelButtonText = rootView.findViewById(id);
                            if (cancelButtonText != null) {
                                id = R.id.tv_confirm_button;
                                TextView confirmButtonText = rootView.findViewById(id);
                                if (confirmButtonText != null) {
                                    // rootView is cast to RelativeLayout only after all six
                                    // lookups succeed.
                                    return new LoginWebsiteBinding((RelativeLayout) rootView, cancelLayout, confirmLayout, confirmIcon, confirmText, cancelButtonText, confirmButtonText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if R.id.confirm_img is absent, the two earlier lookups succeed and id holds
        // confirm_img, so the message ends with id/confirm_img. The last three IDs are not
        // checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static LoginWebsiteBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static LoginWebsiteBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. Attachment is done by hand below, and it needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.activity_login_website, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
