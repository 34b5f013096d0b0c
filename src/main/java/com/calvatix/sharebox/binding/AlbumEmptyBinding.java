/*
 * Wraps the R.layout.view_album_empty layout in an object holding typed references to its
 * ConstraintLayout root, two ImageViews and one TextView. inflate builds the layout and hands the
 * root to bind. bind can also take a view that was inflated elsewhere. It finds each child by ID
 * and stores the results through the private constructor. Because that constructor is called only
 * from bind after every lookup succeeds, no field is ever null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

public final class AlbumEmptyBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Same object as rootView and as the value of getRoot(). Both fields refer to the view passed to
     * bind.
     */
    @androidx.annotation.NonNull
    public final ConstraintLayout emptyLayout;
    /**
     * 加载图标
     */
    @androidx.annotation.NonNull
    public final ImageView loadingIcon;
    /**
     * 无照片图标
     */
    @androidx.annotation.NonNull
    public final ImageView noImageIcon;
    /**
     * 提示文本字段
     */
    @androidx.annotation.NonNull
    public final TextView hintText;
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    /**
     * Private, so bind is the only way to build an instance, and every argument has already been
     * checked non-null.
     */
    private AlbumEmptyBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
                              @androidx.annotation.NonNull ConstraintLayout emptyLayout,
                              @androidx.annotation.NonNull ImageView loadingIcon,
                              @androidx.annotation.NonNull ImageView noImageIcon,
                              @androidx.annotation.NonNull TextView hintText) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.loadingIcon = loadingIcon;
        this.noImageIcon = noImageIcon;
        this.hintText = hintText;
    }

    @androidx.annotation.NonNull
    public static AlbumEmptyBinding bind(@androidx.annotation.NonNull View rootView) {
        // Holds the ID being looked up at each step. When a lookup returns null, the code after
        // the block reports that exact ID. For example, if R.id.iv_loading is found but
        // R.id.iv_no_image is not, id still holds iv_no_image when the exception is built.
        int id;
        {
            // This cast runs before any lookup. A root that is not a ConstraintLayout therefore
            // fails with ClassCastException rather than with the missing-view message.
            ConstraintLayout emptyLayout = (ConstraintLayout) rootView;
            id = R.id.iv_loading;
            ImageView loadingIcon = rootView.findViewById(id);
            // Each check wraps the next, so the first missing view ends the search and the later
            // IDs are never tried.
            if (loadingIcon != null) {
                id = R.id.iv_no_image;
                ImageView noImageIcon = rootView.findViewById(id);
                if (noImageIcon != null) {
                    id = R.id.tv_hint;
                    TextView hintText = rootView.findViewById(id);
                    if (hintText != null) {
                        return new AlbumEmptyBinding((ConstraintLayout) rootView, emptyLayout, loadingIcon, noImageIcon, hintText);
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric ID into
        // its full name, such as a name ending in id/tv_hint, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static AlbumEmptyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static AlbumEmptyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching. Here parent only supplies the
        // root's layout params, and the root is added by hand below.
        View root = inflater.inflate(R.layout.view_album_empty, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
