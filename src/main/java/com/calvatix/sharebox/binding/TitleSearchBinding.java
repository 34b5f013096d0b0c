/*
 * Binds the view_title_search layout, rooted at a LinearLayout, to an EditText, an ImageView and a
 * TextView. inflate creates the tree and hands its root to bind. bind finds each child by id in a
 * fixed order and throws a NullPointerException naming the first id it cannot find. The private
 * constructor runs only after all three are found, so none of the public fields is null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class TitleSearchBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final EditText etSearch;

    @androidx.annotation.NonNull
    public final ImageView ivSearchDelete;

    @androidx.annotation.NonNull
    public final TextView tvSearchCancel;

    /**
     * Only bind calls this, and it passes arguments in the same order as the fields are declared.
     */
    private TitleSearchBinding(@androidx.annotation.NonNull LinearLayout rootView, @androidx.annotation.NonNull EditText etSearch, @androidx.annotation.NonNull ImageView ivSearchDelete, @androidx.annotation.NonNull TextView tvSearchCancel) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.ivSearchDelete = ivSearchDelete;
        this.tvSearchCancel = tvSearchCancel;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static TitleSearchBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // A null parent means no LayoutParams are built for the root and nothing is attached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TitleSearchBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout's root, which bind casts.
        // Attaching is left to addView below, which needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.view_title_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TitleSearchBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        // Lookups run in the order et_search, iv_search_delete, tv_search_cancel. If
        // iv_search_delete is absent, the break leaves id at R.id.iv_search_delete and
        // tv_search_cancel is never checked.
        missingId: {
            id = R.id.et_search;
            EditText etSearch = rootView.findViewById(id);
            if (etSearch == null) {
                break missingId;
            }
            id = R.id.iv_search_delete;
            ImageView ivSearchDelete = rootView.findViewById(id);
            if (ivSearchDelete == null) {
                break missingId;
            }
            id = R.id.tv_search_cancel;
            TextView tvSearchCancel = rootView.findViewById(id);
            if (tvSearchCancel == null) {
                break missingId;
            }
            // The root must be a LinearLayout; otherwise this cast throws ClassCastException even
            // though every child was found.
            return new TitleSearchBinding((LinearLayout) rootView, etSearch, ivSearchDelete, tvSearchCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // id holds the failing lookup's id; getResourceName turns it into a readable name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
