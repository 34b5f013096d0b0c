/*
 * Binds the layout activity_invite_code, exposing its ConstraintLayout root and nine child views
 * as public final fields. Both inflate overloads end in bind, which looks up each child by ID in a
 * fixed order. bind builds an instance only once every view is found; the first missing ID aborts
 * with an exception naming it.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.sharebox.R;

/**
 * 邀请码
 */
public final class InviteCodeBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Returned by getRoot. The class never replaces it, so repeated calls give the same view.
     */
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final ConstraintLayout clEmpty;

    @androidx.annotation.NonNull
    public final ImageView ivEmpty;

    @androidx.annotation.NonNull
    public final RelativeLayout rlTitle;

    @androidx.annotation.NonNull
    public final RelativeLayout rlTitleBack;

    /**
     * rvList and swipeRefreshLayout are both required IDs; bind fails if either one is absent,
     * however they are nested in the layout.
     */
    @androidx.annotation.NonNull
    public final RecyclerView rvList;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @androidx.annotation.NonNull
    public final TextView titleName;

    @androidx.annotation.NonNull
    public final TextView tvButton;

    @androidx.annotation.NonNull
    public final TextView tvEmpty;

    private InviteCodeBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
            @androidx.annotation.NonNull ConstraintLayout clEmpty, @androidx.annotation.NonNull ImageView ivEmpty,
            @androidx.annotation.NonNull RelativeLayout rlTitle, @androidx.annotation.NonNull RelativeLayout rlTitleBack,
            @androidx.annotation.NonNull RecyclerView rvList,
            @androidx.annotation.NonNull SwipeRefreshLayout swipeRefreshLayout,
            @androidx.annotation.NonNull TextView titleName, @androidx.annotation.NonNull TextView tvButton,
            @androidx.annotation.NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.clEmpty = clEmpty;
        this.ivEmpty = ivEmpty;
        this.rlTitle = rlTitle;
        this.rlTitleBack = rlTitleBack;
        this.rvList = rvList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleName = titleName;
        this.tvButton = tvButton;
        this.tvEmpty = tvEmpty;
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static InviteCodeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static InviteCodeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // inflate returns the ConstraintLayout itself because attachToRoot is false, and parent
        // only contributes layout params. With attachToParent true, parent must be non-null for
        // the addView call.
        View root = inflater.inflate(R.layout.activity_invite_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static InviteCodeBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each lookup records its ID before searching, so a break leaves id pointing at the
        // missing view. For example, if cl_empty is present but iv_empty is absent, the exception
        // names iv_empty and no later lookups run.
        missingId: {
            id = R.id.cl_empty;
            ConstraintLayout clEmpty = rootView.findViewById(R.id.cl_empty);
            if (clEmpty == null) {
                break missingId;
            }

            id = R.id.iv_empty;
            ImageView ivEmpty = rootView.findViewById(R.id.iv_empty);
            if (ivEmpty == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(R.id.rl_title);
            if (rlTitle == null) {
                break missingId;
            }

            id = R.id.rl_title_back;
            RelativeLayout rlTitleBack = rootView.findViewById(R.id.rl_title_back);
            if (rlTitleBack == null) {
                break missingId;
            }

            id = R.id.rv_list;
            RecyclerView rvList = rootView.findViewById(R.id.rv_list);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.title_name;
            TextView titleName = rootView.findViewById(R.id.title_name);
            if (titleName == null) {
                break missingId;
            }

            id = R.id.tv_button;
            TextView tvButton = rootView.findViewById(R.id.tv_button);
            if (tvButton == null) {
                break missingId;
            }

            id = R.id.tv_empty;
            TextView tvEmpty = rootView.findViewById(R.id.tv_empty);
            if (tvEmpty == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed; the cast requires the inflated root to
            // be a ConstraintLayout.
            return new InviteCodeBinding((ConstraintLayout) rootView, clEmpty, ivEmpty, rlTitle, rlTitleBack,
                    rvList, swipeRefreshLayout, titleName, tvButton, tvEmpty);
        }
        // getResourceName gives the entry's full resource name rather than the raw number, so the
        // message points at the ID to look for in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
