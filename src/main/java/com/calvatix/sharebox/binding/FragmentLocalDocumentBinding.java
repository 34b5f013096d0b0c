/*
 * Gives typed access to the fragment_local_document layout: a LinearLayout root with a title bar,
 * sort icon, progress bar, RecyclerView, SwipeRefreshLayout and an included document type tab.
 * inflate creates the layout and passes its root to bind. bind checks each required view by ID and
 * wraps the tab section in a DocumentTypeTabBinding. A missing view ends binding with a
 * NullPointerException naming its ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentLocalDocumentBinding implements ViewBinding {
    /**
     * LinearLayout root of the layout, returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout buttonBack;

    @NonNull
    public final ImageView ivButtonSort;

    /**
     * Progress bar type from the materialprogressbar library, found by ID like the platform views.
     */
    @NonNull
    public final MaterialProgressBar mpbLoading;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout rlTitle;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvTitle;

    /**
     * Nested binding for the included tab section, built from the tab's root view during this
     * class's bind.
     */
    @NonNull
    public final DocumentTypeTabBinding viewDocTab;

    private FragmentLocalDocumentBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout buttonBack,
                                         @NonNull ImageView ivButtonSort, @NonNull MaterialProgressBar mpbLoading,
                                         @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlTitle,
                                         @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvTitle,
                                         @NonNull DocumentTypeTabBinding viewDocTab) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.ivButtonSort = ivButtonSort;
        this.mpbLoading = mpbLoading;
        this.recyclerView = recyclerView;
        this.rlTitle = rlTitle;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvTitle = tvTitle;
        this.viewDocTab = viewDocTab;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLocalDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument inflate with a null parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLocalDocumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Passing the parent lets the root's layout parameters resolve; the manual addView below
        // needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_local_document, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLocalDocumentBinding bind(@NonNull View rootView) {
        int id;
        // id is written before every lookup, so a break leaves it naming the first missing view,
        // for example R.id.mpb_loading when only the progress bar is absent.
        missingId:
        {
            id = R.id.button_back;
            RelativeLayout buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.iv_button_sort;
            ImageView ivButtonSort = rootView.findViewById(id);
            if (ivButtonSort == null) {
                break missingId;
            }

            id = R.id.mpb_loading;
            MaterialProgressBar mpbLoading = rootView.findViewById(id);
            if (mpbLoading == null) {
                break missingId;
            }

            // The ID resource is recyclerView in camel case, unlike the snake case IDs around it,
            // and must match the layout exactly.
            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(id);
            if (rlTitle == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_doc_tab;
            // Found as a plain View because only its binding is kept; the nested bind needs this
            // view as its root.
            View viewDocTab = rootView.findViewById(id);
            if (viewDocTab == null) {
                break missingId;
            }
            // Runs only after the tab view is found, and any exception thrown inside
            // DocumentTypeTabBinding.bind propagates out of this method unchanged.
            DocumentTypeTabBinding binding_viewDocTab = DocumentTypeTabBinding.bind(viewDocTab);

            // Cast to LinearLayout; a root of another type throws ClassCastException.
            return new FragmentLocalDocumentBinding((LinearLayout) rootView, buttonBack, ivButtonSort,
                    mpbLoading, recyclerView, rlTitle, swipeRefreshLayout, tvTitle, binding_viewDocTab);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
