/*
 * Binds R.layout.view_more_action_pop_beta, whose LinearLayout root must contain two LinearLayouts
 * at R.id.ll_cancel and R.id.ll_container and a TextView at R.id.tv_text. inflate creates the
 * layout and passes it to bind. bind looks up the three views in that order and throws naming the
 * first one absent. Otherwise it builds the instance through the private constructor.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class MoreActionPopBinding implements androidx.viewbinding.ViewBinding {

    @androidx.annotation.NonNull
    public final LinearLayout cancelLayout;
    @androidx.annotation.NonNull
    public final LinearLayout containerLayout;
    @androidx.annotation.NonNull
    public final TextView textView;
    /**
     * Also the type returned by getRoot(). bind casts the passed view to LinearLayout after the
     * lookups, so the layout's root must be a LinearLayout.
     */
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    private MoreActionPopBinding(@androidx.annotation.NonNull LinearLayout rootView,
                                 @androidx.annotation.NonNull LinearLayout cancelLayout,
                                 @androidx.annotation.NonNull LinearLayout containerLayout,
                                 @androidx.annotation.NonNull TextView textView) {
        this.rootView = rootView;
        this.cancelLayout = cancelLayout;
        this.containerLayout = containerLayout;
        this.textView = textView;
    }

    @androidx.annotation.NonNull
    public static MoreActionPopBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        {
            id = R.id.ll_cancel;
            LinearLayout cancelLayout = rootView.findViewById(id);
            // A null here stops the search before R.id.ll_container and R.id.tv_text are tried.
            if (cancelLayout != null) {
                id = R.id.ll_container;
                LinearLayout containerLayout = rootView.findViewById(id);
                if (containerLayout != null) {
                    id = R.id.tv_text;
                    TextView textView = rootView.findViewById(id);
                    if (textView != null) {
                        return new MoreActionPopBinding((LinearLayout) rootView, cancelLayout, containerLayout, textView);
                    }
                }
            }
        }
        // id holds whichever of the three IDs failed. getResourceName gives its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static MoreActionPopBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static MoreActionPopBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used only for the root's layout params. When attachToParent is true, the root
        // is added to it by hand below, and parent must then be non-null.
        View root = inflater.inflate(R.layout.view_more_action_pop_beta, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
