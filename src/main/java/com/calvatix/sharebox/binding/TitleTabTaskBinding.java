/*
 * Wraps the view_title_tab_task layout: three ImageViews, three RadioButtons, a RadioGroup and two
 * Space views, all held as public final fields. The inflate overloads produce a detached root,
 * optionally add it to a parent, then pass it to bind. bind looks up all nine ids beneath the root
 * in a fixed order. It stops at the first absent id and raises a NullPointerException carrying
 * that id's resource name. The binding is constructed only when every lookup succeeds.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TitleTabTaskBinding implements ViewBinding {
    /**
     * The same view passed to bind, narrowed to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivTaskImgHintCenter;

    @NonNull
    public final ImageView ivTaskImgHintLeft;

    @NonNull
    public final ImageView ivTaskImgHintRight;

    /**
     * The RadioButtons and rgTitleTab are looked up independently by id, so the binding neither
     * checks nor requires that the buttons sit inside the group.
     */
    @NonNull
    public final RadioButton rbTabCenter;

    @NonNull
    public final RadioButton rbTabLeft;

    @NonNull
    public final RadioButton rbTabRight;

    @NonNull
    public final RadioGroup rgTitleTab;

    @NonNull
    public final Space spacerLeft;

    @NonNull
    public final Space spacerRight;

    /**
     * Called only from bind, once all nine references are non-null.
     */
    private TitleTabTaskBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivTaskImgHintCenter, @NonNull ImageView ivTaskImgHintLeft,
            @NonNull ImageView ivTaskImgHintRight, @NonNull RadioButton rbTabCenter,
            @NonNull RadioButton rbTabLeft, @NonNull RadioButton rbTabRight,
            @NonNull RadioGroup rgTitleTab, @NonNull Space spacerLeft, @NonNull Space spacerRight) {
        this.rootView = rootView;
        this.ivTaskImgHintCenter = ivTaskImgHintCenter;
        this.ivTaskImgHintLeft = ivTaskImgHintLeft;
        this.ivTaskImgHintRight = ivTaskImgHintRight;
        this.rbTabCenter = rbTabCenter;
        this.rbTabLeft = rbTabLeft;
        this.rbTabRight = rbTabRight;
        this.rgTitleTab = rgTitleTab;
        this.spacerLeft = spacerLeft;
        this.spacerRight = spacerRight;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleTabTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no container layout params are applied to the root during inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleTabTaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so inflate returns the layout's own root; attachToParent
        // then decides whether addView runs, which needs a non-null parent.
        View root = inflater.inflate(R.layout.view_title_tab_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleTabTaskBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Each branch assigns id only when its lookup fails; id is still definitely assigned
            // at the throw, because the only way out of the block without returning is a break.
            ImageView ivTaskImgHintCenter = rootView.findViewById(R.id.iv_task_img_hint_center);
            if (ivTaskImgHintCenter == null) {
                id = R.id.iv_task_img_hint_center;
                break missingId;
            }

            ImageView ivTaskImgHintLeft = rootView.findViewById(R.id.iv_task_img_hint_left);
            if (ivTaskImgHintLeft == null) {
                id = R.id.iv_task_img_hint_left;
                break missingId;
            }

            ImageView ivTaskImgHintRight = rootView.findViewById(R.id.iv_task_img_hint_right);
            if (ivTaskImgHintRight == null) {
                id = R.id.iv_task_img_hint_right;
                break missingId;
            }

            RadioButton rbTabCenter = rootView.findViewById(R.id.rb_tab_center);
            if (rbTabCenter == null) {
                id = R.id.rb_tab_center;
                break missingId;
            }

            RadioButton rbTabLeft = rootView.findViewById(R.id.rb_tab_left);
            if (rbTabLeft == null) {
                id = R.id.rb_tab_left;
                break missingId;
            }

            RadioButton rbTabRight = rootView.findViewById(R.id.rb_tab_right);
            if (rbTabRight == null) {
                id = R.id.rb_tab_right;
                break missingId;
            }

            RadioGroup rgTitleTab = rootView.findViewById(R.id.rg_title_tab);
            if (rgTitleTab == null) {
                id = R.id.rg_title_tab;
                break missingId;
            }

            Space spacerLeft = rootView.findViewById(R.id.spacer_left);
            if (spacerLeft == null) {
                id = R.id.spacer_left;
                break missingId;
            }

            Space spacerRight = rootView.findViewById(R.id.spacer_right);
            if (spacerRight == null) {
                id = R.id.spacer_right;
                break missingId;
            }

            // Arguments must follow the constructor's parameter order; several share a type, so
            // swapping rbTabLeft and rbTabRight would still compile but bind the wrong views.
            return new TitleTabTaskBinding((ConstraintLayout) rootView, ivTaskImgHintCenter,
                    ivTaskImgHintLeft, ivTaskImgHintRight, rbTabCenter, rbTabLeft, rbTabRight,
                    rgTitleTab, spacerLeft, spacerRight);
        }
        // For example, with rb_tab_left and spacer_right both absent, the first four lookups
        // succeed and the fifth, rb_tab_left, fails; the message names it, and spacer_right is
        // never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
