/*
 * Binds the activity_explore layout, whose root must be a RelativeLayout, to a nested binding for
 * the included title, a plain View mask and a WebView. bind checks cl_title, mask_black and
 * webView in that order and throws a NullPointerException naming the first missing id. The inflate
 * overloads inflate the layout and delegate to bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ExploreBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ViewBrowseTitleWhiteBinding clTitle;

    /**
     * Held as a plain View, so bind requires only that an element with this id exists, not any
     * particular subclass.
     */
    @NonNull
    public final View maskBlack;

    @NonNull
    public final WebView webView;

    private ExploreBinding(@NonNull RelativeLayout rootView, @NonNull ViewBrowseTitleWhiteBinding clTitle,
            @NonNull View maskBlack, @NonNull WebView webView) {
        this.rootView = rootView;
        this.clTitle = clTitle;
        this.maskBlack = maskBlack;
        this.webView = webView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExploreBinding bind(@NonNull View rootView) {
        int id;
        // The three lookups share one error exit. id is set before each search, so the exception
        // names whichever one returned null first.
        missingId: {
            id = R.id.cl_title;
            View clTitle = rootView.findViewById(id);
            if (clTitle != null) {
                // The included title layout gets its own binding before mask_black is looked up,
                // so anything ViewBrowseTitleWhiteBinding.bind throws comes out ahead of the later checks.
                ViewBrowseTitleWhiteBinding binding_clTitle = ViewBrowseTitleWhiteBinding.bind(clTitle);
                id = R.id.mask_black;
                View maskBlack = rootView.findViewById(id);
                if (maskBlack != null) {
                    id = R.id.webView;
                    WebView webView = rootView.findViewById(id);
                    if (webView != null) {
                        return new ExploreBinding((RelativeLayout) rootView, binding_clTitle, maskBlack, webView);
                    }
                    break missingId;
                }
            }
            // Both a missing cl_title and a missing mask_black land on this break, because the
            // mask_black check has no break of its own. id already holds the right identifier in
            // either case.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ExploreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExploreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so the returned view is the layout root. The parent, if
        // given, only shapes layout params before the optional addView.
        View root = inflater.inflate(R.layout.activity_explore, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
