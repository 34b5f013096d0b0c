/*
 * Wraps item_invite_add_adapter_letter, whose root must be a ConstraintLayout, around its single
 * TextView tv_letter. With one lookup, bind tests it directly instead of using a labeled block,
 * and throws a NullPointerException naming tv_letter when it is absent. The inflate overloads
 * create the view and delegate to bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class InviteAddLetterBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvLetter;

    private InviteAddLetterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvLetter) {
        this.rootView = rootView;
        this.tvLetter = tvLetter;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InviteAddLetterBinding bind(@NonNull View rootView) {
        int id = R.id.tv_letter;
        TextView tvLetter = rootView.findViewById(id);
        if (tvLetter == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root that is not a ConstraintLayout throws ClassCastException here, after tv_letter
        // was found.
        return new InviteAddLetterBinding((ConstraintLayout) rootView, tvLetter);
    }

    @NonNull
    public static InviteAddLetterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InviteAddLetterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached so the layout root is returned. Attaching happens through
        // addView, which throws if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.item_invite_add_adapter_letter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
