/*
 * Binds one row of the layout table_media_info_row1: a TableRow root holding two TextViews, name
 * and value. A row is built through either inflate overload, or an existing row is passed to bind.
 * bind checks both IDs before building the binding.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvatix.sharebox.R;

/**
 * 媒体信息表格行
 */
public final class TableMediaInfoRowBinding implements androidx.viewbinding.ViewBinding {

    @androidx.annotation.NonNull
    private final TableRow rootView;

    @androidx.annotation.NonNull
    public final TextView name;

    @androidx.annotation.NonNull
    public final TextView value;

    private TableMediaInfoRowBinding(@androidx.annotation.NonNull TableRow rootView, @androidx.annotation.NonNull TextView name,
            @androidx.annotation.NonNull TextView value) {
        this.rootView = rootView;
        this.name = name;
        this.value = value;
    }

    @Override
    @androidx.annotation.NonNull
    public TableRow getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static TableMediaInfoRowBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TableMediaInfoRowBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets it supply the row's layout params, while false keeps the
        // returned view the row itself rather than the parent.
        View root = inflater.inflate(R.layout.table_media_info_row1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TableMediaInfoRowBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.name;
            TextView name = rootView.findViewById(R.id.name);
            if (name == null) {
                break missingId;
            }

            id = R.id.value;
            TextView value = rootView.findViewById(R.id.value);
            if (value == null) {
                break missingId;
            }

            // The root must be a TableRow or the cast throws. name is checked before value, so if
            // both are missing, the error names name.
            return new TableMediaInfoRowBinding((TableRow) rootView, name, value);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
