/*
 * Gives typed access to the five required child views of the view_folder_create layout: a
 * RelativeLayout, an EditText, an ImageView and two TextViews, under a LinearLayout root. inflate
 * builds the tree and delegates to bind, which finds each view by id in a fixed order. The first
 * missing view ends the lookup with a NullPointerException naming its id. Only when all five are
 * found does the private constructor store the references, so no field is ever null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class FolderCreateBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final RelativeLayout buttonBack;

    @androidx.annotation.NonNull
    public final EditText etName;

    @androidx.annotation.NonNull
    public final ImageView ivEdittextDelete;

    @androidx.annotation.NonNull
    public final TextView tvDone;

    @androidx.annotation.NonNull
    public final TextView tvTitle;

    private FolderCreateBinding(@androidx.annotation.NonNull LinearLayout rootView, @androidx.annotation.NonNull RelativeLayout buttonBack, @androidx.annotation.NonNull EditText etName, @androidx.annotation.NonNull ImageView ivEdittextDelete, @androidx.annotation.NonNull TextView tvDone, @androidx.annotation.NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.etName = etName;
        this.ivEdittextDelete = ivEdittextDelete;
        this.tvDone = tvDone;
        this.tvTitle = tvTitle;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FolderCreateBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root gets no LayoutParams from a parent and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FolderCreateBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout's own root, which bind needs;
        // the parent still supplies LayoutParams, and attaching is done by addView below.
        View root = inflater.inflate(R.layout.view_folder_create, parent, false);
        if (attachToParent) {
            // Requires parent to be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FolderCreateBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        // The order of these lookups decides which id is reported. If both et_name and tv_done are
        // missing, the message names et_name, because the block breaks at the first miss and never
        // checks tv_done.
        missingId: {
            id = R.id.button_back;
            RelativeLayout buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }
            id = R.id.et_name;
            EditText etName = rootView.findViewById(id);
            if (etName == null) {
                break missingId;
            }
            id = R.id.iv_edittext_delete;
            ImageView ivEdittextDelete = rootView.findViewById(id);
            if (ivEdittextDelete == null) {
                break missingId;
            }
            id = R.id.tv_done;
            TextView tvDone = rootView.findViewById(id);
            if (tvDone == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }
            // Throws ClassCastException if the root view is not a LinearLayout; the null checks
            // above do not test this.
            return new FolderCreateBinding((LinearLayout) rootView, buttonBack, etName, ivEdittextDelete,
                    tvDone, tvTitle);
        }
        // Only reached by a break, with id holding the first id that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
