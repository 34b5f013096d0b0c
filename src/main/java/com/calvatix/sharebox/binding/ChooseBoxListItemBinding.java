/*
 * Binds the views of the chooseboxlist_item layout to typed fields. The inflate overloads build
 * the view tree from that layout and pass its root to bind. bind looks up seven child ids in a
 * fixed order and throws at the first one that is absent, naming that id. Instances come only from
 * bind, so every field of a returned binding is non-null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ChooseBoxListItemBinding implements ViewBinding {
    /**
     * The view given to bind, cast to ConstraintLayout; a root of another class makes bind throw
     * ClassCastException after all lookups succeed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Field names differ from the ids they come from: boxIcon from aiv_box, lightIcon from
     * aiv_light, adminText from atv_admin, boxNameText from atv_box_name, remarkText from
     * atv_remark, background from cl_background and selectCheck from ctv_select.
     */
    @NonNull
    public final AppCompatImageView boxIcon;

    @NonNull
    public final AppCompatImageView lightIcon;

    @NonNull
    public final AppCompatTextView adminText;

    @NonNull
    public final AppCompatTextView boxNameText;

    @NonNull
    public final AppCompatTextView remarkText;

    @NonNull
    public final ConstraintLayout background;

    @NonNull
    public final CheckedTextView selectCheck;

    /**
     * Private, so bind is the only caller and each argument has already been checked for null.
     */
    private ChooseBoxListItemBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull AppCompatImageView boxIcon,
                                     @NonNull AppCompatImageView lightIcon,
                                     @NonNull AppCompatTextView adminText,
                                     @NonNull AppCompatTextView boxNameText,
                                     @NonNull AppCompatTextView remarkText,
                                     @NonNull ConstraintLayout background,
                                     @NonNull CheckedTextView selectCheck) {
        this.rootView = rootView;
        this.boxIcon = boxIcon;
        this.lightIcon = lightIcon;
        this.adminText = adminText;
        this.boxNameText = boxNameText;
        this.remarkText = remarkText;
        this.background = background;
        this.selectCheck = selectCheck;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ChooseBoxListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no parent to build layout params from, and the view
        // is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChooseBoxListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // attachToRoot is always false here so that the returned view is the layout root; passing
        // parent still lets the inflater build layout params from it.
        View root = inflater.inflate(R.layout.chooseboxlist_item, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, which requires a non-null parent, because a
            // null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChooseBoxListItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // When a lookup fails, control breaks out with id still holding that view's id, so only
        // the first missing view in this order is reported.
        missingId: {
            id = R.id.aiv_box;
            AppCompatImageView aivBox = rootView.findViewById(id);
            if (aivBox == null) {
                break missingId;
            }

            id = R.id.aiv_light;
            AppCompatImageView aivLight = rootView.findViewById(id);
            if (aivLight == null) {
                break missingId;
            }

            id = R.id.atv_admin;
            AppCompatTextView atvAdmin = rootView.findViewById(id);
            if (atvAdmin == null) {
                break missingId;
            }

            id = R.id.atv_box_name;
            AppCompatTextView atvBoxName = rootView.findViewById(id);
            if (atvBoxName == null) {
                break missingId;
            }

            id = R.id.atv_remark;
            AppCompatTextView atvRemark = rootView.findViewById(id);
            if (atvRemark == null) {
                break missingId;
            }

            id = R.id.cl_background;
            ConstraintLayout clBackground = rootView.findViewById(id);
            if (clBackground == null) {
                break missingId;
            }

            id = R.id.ctv_select;
            CheckedTextView ctvSelect = rootView.findViewById(id);
            if (ctvSelect == null) {
                break missingId;
            }

            return new ChooseBoxListItemBinding((ConstraintLayout) rootView, aivBox, aivLight,
                    atvAdmin, atvBoxName, atvRemark, clBackground, ctvSelect);
        }
        // Turns the recorded int id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
