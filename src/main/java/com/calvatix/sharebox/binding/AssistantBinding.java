/*
 * Holds typed references to the nine views that R.layout.activity_assistant must contain: two
 * AppCompatTextViews, three RelativeLayouts, a nested ConstraintLayout, a MaterialProgressBar, a
 * RecyclerView and a SwipeRefreshLayout. bind looks them up under the given root in alphabetical
 * order of their ID names. If one cannot be found, it throws a NullPointerException naming the
 * first missing one. inflate builds the layout, attaches it only when asked and then calls bind.
 * The private constructor is called only from bind after every check, so no field is ever null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class AssistantBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Looked up first in bind. When several IDs are missing, the error names R.id.atv_right before
     * any other.
     */
    @androidx.annotation.NonNull
    public final AppCompatTextView rightText;
    @androidx.annotation.NonNull
    public final AppCompatTextView titleText;
    /**
     * Declared as RelativeLayout, and findViewById's result is cast on assignment. If the view at
     * R.id.button_back has another type, bind throws ClassCastException instead of the
     * missing-view message.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout backButton;
    /**
     * Found by ID and distinct from rootView, which getRoot() returns even though both are
     * ConstraintLayouts.
     */
    @androidx.annotation.NonNull
    public final ConstraintLayout toolbarLayout;
    /**
     * The type comes from the me.zhanghai materialprogressbar library. The layout must use that
     * class at R.id.mpb_loading for the assignment in bind to succeed.
     */
    @androidx.annotation.NonNull
    public final MaterialProgressBar loadingProgressBar;
    @androidx.annotation.NonNull
    public final RelativeLayout createLayout;
    @androidx.annotation.NonNull
    public final RelativeLayout titleLayout;
    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;
    /**
     * The last view looked up. Only after it is found does bind construct the instance.
     */
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The view passed to bind. No public field exposes it, so getRoot() is the only way to reach
     * it.
     */
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    private AssistantBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
                             @androidx.annotation.NonNull AppCompatTextView rightText,
                             @androidx.annotation.NonNull AppCompatTextView titleText,
                             @androidx.annotation.NonNull RelativeLayout backButton,
                             @androidx.annotation.NonNull ConstraintLayout toolbarLayout,
                             @androidx.annotation.NonNull MaterialProgressBar loadingProgressBar,
                             @androidx.annotation.NonNull RelativeLayout createLayout,
                             @androidx.annotation.NonNull RelativeLayout titleLayout,
                             @androidx.annotation.NonNull RecyclerView recyclerView,
                             @androidx.annotation.NonNull SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.rightText = rightText;
        this.titleText = titleText;
        this.backButton = backButton;
        this.toolbarLayout = toolbarLayout;
        this.loadingProgressBar = loadingProgressBar;
        this.createLayout = createLayout;
        this.titleLayout = titleLayout;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @androidx.annotation.NonNull
    public static AssistantBinding bind(@androidx.annotation.NonNull View rootView) {
        // Updated before every lookup. After the block it holds the ID whose lookup returned null,
        // which is the one named in the exception.
        int id;
        {
            // findViewById searches rootView and all its descendants depth-first and returns the
            // first match. If the layout reused an ID, the field would get the first such view in
            // tree order.
            id = R.id.atv_right;
            AppCompatTextView rightText = rootView.findViewById(id);
            if (rightText != null) {
                id = R.id.atv_title;
                AppCompatTextView titleText = rootView.findViewById(id);
                if (titleText != null) {
                    id = R.id.button_back;
                    RelativeLayout backButton = rootView.findViewById(id);
                    if (backButton != null) {
                        id = R.id.layout_toolbar;
                        ConstraintLayout toolbarLayout = rootView.findViewById(id);
                        if (toolbarLayout != null) {
                            id = R.id.mpb_loading;
                            MaterialProgressBar loadingProgressBar = rootView.findViewById(id);
                            if (loadingProgressBar != null) {
                                id = R.id.rl_create;
                                RelativeLayout createLayout = rootView.findViewById(id);
                                if (createLayout != null) {
                                    id = R.id.rl_title;
                                    RelativeLayout titleLayout = rootView.findViewById(id);
                                    if (titleLayout != null) {
                                        id = R.id.rv;
                                        RecyclerView recyclerView = rootView.findViewById(id);
                                        if (recyclerView != null) {
                                            id = R.id.swipe_refresh_layout;
                                            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
                                            if (swipeRefreshLayout != null) {
                                                // The root is cast only here, after all nine
                                                // lookups. A root that holds every view but is not a
                                                // ConstraintLayout fails at this point with
                                                // ClassCastException.
                                                return new AssistantBinding((ConstraintLayout) rootView, rightText, titleText, backButton, toolbarLayout, loadingProgressBar, createLayout, titleLayout, recyclerView, swipeRefreshLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the first six IDs are found but R.id.rl_title is not, id holds rl_title
        // and the message ends with id/rl_title. R.id.rv and R.id.swipe_refresh_layout are then
        // never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @androidx.annotation.NonNull
    public static AssistantBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static AssistantBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater apply the root's layout params. The false argument
        // keeps the root detached so that bind runs on it either way.
        View root = inflater.inflate(R.layout.activity_assistant, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        // Narrows the View return type declared by ViewBinding, so callers get the
        // ConstraintLayout without casting.
        return rootView;
    }

}
