/*
 * Gives typed access to the views of a change-name screen laid out under a RelativeLayout: back
 * and delete controls, a name field, a finish label and a title bar. The one-argument inflate
 * delegates to the three-argument one, which inflates the layout and hands the root to bind. bind
 * must find all seven children by id or it throws, so a returned binding never has a null field.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ChangeNameBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout back;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final RelativeLayout deleteDevice;

    @NonNull
    public final EditText etName;

    @NonNull
    public final TextView finish;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RelativeLayout rlTitle;

    /**
     * Private, so instances come only from bind, after every child has been checked.
     */
    private ChangeNameBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
            @NonNull ImageView deleteButton, @NonNull RelativeLayout deleteDevice,
            @NonNull EditText etName, @NonNull TextView finish, @NonNull ImageView ivBack,
            @NonNull RelativeLayout rlTitle) {
        this.rootView = rootView;
        this.back = back;
        this.deleteButton = deleteButton;
        this.deleteDevice = deleteDevice;
        this.etName = etName;
        this.finish = finish;
        this.ivBack = ivBack;
        this.rlTitle = rlTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangeNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChangeNameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the inflater from attaching the view, though parent still supplies layout
        // parameters. When attachToParent is true the root is added by hand below, so a null
        // parent combined with true fails at addView.
        View root = inflater.inflate(R.layout.activity_change_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChangeNameBinding bind(@NonNull View rootView) {
        // On a missing view, leaves the block with id set to that view's id.
        int id;
        missingId: {
            // Seven lookups run in a fixed order, from back to rl_title. The first one that
            // returns null stops the search, so if both et_name and finish are missing only
            // et_name is reported.
            id = R.id.back;
            RelativeLayout back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.delete_button;
            ImageView deleteButton = rootView.findViewById(id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.delete_device;
            RelativeLayout deleteDevice = rootView.findViewById(id);
            if (deleteDevice == null) {
                break missingId;
            }

            id = R.id.et_name;
            EditText etName = rootView.findViewById(id);
            if (etName == null) {
                break missingId;
            }

            id = R.id.finish;
            TextView finish = rootView.findViewById(id);
            if (finish == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(id);
            if (rlTitle == null) {
                break missingId;
            }

            // The cast assumes the inflated root is a RelativeLayout. A root of another type would
            // raise ClassCastException here even though all seven children were found.
            return new ChangeNameBinding((RelativeLayout) rootView, back, deleteButton,
                    deleteDevice, etName, finish, ivBack, rlTitle);
        }
        // Reached only by a break; the resource name replaces the bare integer in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
