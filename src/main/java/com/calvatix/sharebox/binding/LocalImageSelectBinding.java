/*
 * Holds typed references to the six views of the fragment_local_image_select layout, among them a
 * RecyclerView, a SwipeRefreshLayout and a MaterialProgressBar. inflate creates the view tree
 * detached and optionally adds it to a parent, then bind resolves each required id under the root
 * in a fixed order. The first id whose lookup returns null ends the search, and its resource name
 * goes into a NullPointerException. A layout that lacks any of these views therefore fails at bind
 * time instead of at first use.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LocalImageSelectBinding implements ViewBinding {
    /**
     * Kept as ConstraintLayout so getRoot can return the narrower type; it is the same object bind
     * received.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView atvSunDirTitle;

    @NonNull
    public final RelativeLayout buttonBack;

    @NonNull
    public final MaterialProgressBar mpbLoading;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final View viewSunDir;

    /**
     * Only bind calls this, after every lookup has succeeded, so each public field is non-null for
     * the life of the binding.
     */
    private LocalImageSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView atvSunDirTitle, @NonNull RelativeLayout buttonBack,
            @NonNull MaterialProgressBar mpbLoading, @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull View viewSunDir) {
        this.rootView = rootView;
        this.atvSunDirTitle = atvSunDirTitle;
        this.buttonBack = buttonBack;
        this.mpbLoading = mpbLoading;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.viewSunDir = viewSunDir;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LocalImageSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // With no container, the caller is responsible for placing getRoot into a view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LocalImageSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_local_image_select, parent, false);
        // Adding after inflation, rather than passing true to inflate, keeps the returned root as
        // the layout's own root view; with attachToRoot true, inflate would return the parent
        // instead.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LocalImageSelectBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Each id is stored before its lookup, so a break leaves id pointing at the view that
            // was missing; the checks run in the order listed here.
            id = R.id.atv_sun_dir_title;
            AppCompatTextView atvSunDirTitle = rootView.findViewById(R.id.atv_sun_dir_title);
            if (atvSunDirTitle == null) {
                break missingId;
            }
            id = R.id.button_back;
            RelativeLayout buttonBack = rootView.findViewById(R.id.button_back);
            if (buttonBack == null) {
                break missingId;
            }
            id = R.id.mpb_loading;
            MaterialProgressBar mpbLoading = rootView.findViewById(R.id.mpb_loading);
            if (mpbLoading == null) {
                break missingId;
            }
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            if (swipeRefreshLayout == null) {
                break missingId;
            }
            id = R.id.view_sun_dir;
            View viewSunDir = rootView.findViewById(R.id.view_sun_dir);
            if (viewSunDir == null) {
                break missingId;
            }
            // Reached only when all six lookups found a view; the cast requires the layout root to
            // be a ConstraintLayout.
            return new LocalImageSelectBinding((ConstraintLayout) rootView, atvSunDirTitle,
                    buttonBack, mpbLoading, recyclerView, swipeRefreshLayout, viewSunDir);
        }
        // getResourceName gives the full package:type/entry form, so the text identifies the exact
        // id, for example swipe_refresh_layout when only the first four lookups succeed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
