/*
 * Binds the table_media_info layout, whose ScrollView root holds the single TableLayout that
 * callers reach through the table field. bind throws a NullPointerException naming the table id
 * when that lookup fails.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TableMediaInfoBinding implements ViewBinding {
    /**
     * Kept as ScrollView so getRoot can return that type directly.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TableLayout table;

    private TableMediaInfoBinding(@NonNull ScrollView rootView, @NonNull TableLayout table) {
        this.rootView = rootView;
        this.table = table;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static TableMediaInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TableMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; the addView below attaches only when asked, and in that case needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.table_media_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TableMediaInfoBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the missing view.
        int id;
        missingId: {
            TableLayout table = rootView.findViewById(R.id.table);
            if (table == null) {
                // id is set only on this failing branch; Java's definite-assignment rules accept
                // this because code after the block can be reached only through this break.
                id = R.id.table;
                break missingId;
            }

            // rootView must be a ScrollView, or this cast throws ClassCastException.
            return new TableMediaInfoBinding((ScrollView) rootView, table);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
