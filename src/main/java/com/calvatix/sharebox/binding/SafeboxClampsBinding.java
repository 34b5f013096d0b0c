/*
 * Binds a screen layout rooted in a ConstraintLayout, made up of a title bar with back and
 * selection controls, an add icon, a progress bar, a swipe-to-refresh container, a RecyclerView,
 * an anchor view and an included sub-layout. inflate produces the tree and calls bind, which looks
 * up fourteen children by id in a fixed order. If any is missing, bind throws a
 * NullPointerException naming the first one it cannot find. One child, safebox_select_root, is not
 * stored as a view. Instead bind hands it to SafeboxSelectBinding.bind and keeps the nested
 * binding that call returns.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class SafeboxClampsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView aivAdd;

    @NonNull
    public final RelativeLayout buttonBack;

    @NonNull
    public final ImageView buttonBackImg;

    @NonNull
    public final TextView buttonBackText;

    @NonNull
    public final RelativeLayout buttonSelectAll;

    @NonNull
    public final RelativeLayout buttonSelectCancel;

    @NonNull
    public final AppCompatTextView buttonSelectText;

    /**
     * The lookup's result is cast to MaterialProgressBar on assignment, so the view with id
     * mpb_loading must be of that class.
     */
    @NonNull
    public final MaterialProgressBar mpbLoading;

    @NonNull
    public final RelativeLayout rlTitle;

    @NonNull
    public final RecyclerView rvCertificate;

    /**
     * Not a View but the binding that SafeboxSelectBinding.bind returns for the view with id
     * safebox_select_root. That view itself is not kept as a separate field here.
     */
    @NonNull
    public final SafeboxSelectBinding safeboxSelectRoot;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final AppCompatTextView titleName;

    /**
     * Typed as a plain View, so any view class with id view_pop_position passes bind.
     */
    @NonNull
    public final View viewPopPosition;

    /**
     * Private, so every instance comes through bind with all fourteen children already found.
     */
    private SafeboxClampsBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView aivAdd, @NonNull RelativeLayout buttonBack,
            @NonNull ImageView buttonBackImg, @NonNull TextView buttonBackText,
            @NonNull RelativeLayout buttonSelectAll,
            @NonNull RelativeLayout buttonSelectCancel,
            @NonNull AppCompatTextView buttonSelectText,
            @NonNull MaterialProgressBar mpbLoading, @NonNull RelativeLayout rlTitle,
            @NonNull RecyclerView rvCertificate, @NonNull SafeboxSelectBinding safeboxSelectRoot,
            @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull AppCompatTextView titleName,
            @NonNull View viewPopPosition) {
        this.rootView = rootView;
        this.aivAdd = aivAdd;
        this.buttonBack = buttonBack;
        this.buttonBackImg = buttonBackImg;
        this.buttonBackText = buttonBackText;
        this.buttonSelectAll = buttonSelectAll;
        this.buttonSelectCancel = buttonSelectCancel;
        this.buttonSelectText = buttonSelectText;
        this.mpbLoading = mpbLoading;
        this.rlTitle = rlTitle;
        this.rvCertificate = rvCertificate;
        this.safeboxSelectRoot = safeboxSelectRoot;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleName = titleName;
        this.viewPopPosition = viewPopPosition;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SafeboxClampsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SafeboxClampsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed on: the inflater uses parent only for layout parameters. A
        // true flag adds the root by hand, which requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_safebox_clamps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SafeboxClampsBinding bind(@NonNull View rootView) {
        // On a missing view, leaves the block with id set to that view's id.
        int id;
        missingId: {
            // The lookups run in this order from aiv_add to view_pop_position. If button_back_img
            // and title_name were both missing, the exception would name button_back_img.
            id = R.id.aiv_add;
            AppCompatImageView aivAdd = rootView.findViewById(id);
            if (aivAdd == null) {
                break missingId;
            }

            id = R.id.button_back;
            RelativeLayout buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.button_back_img;
            ImageView buttonBackImg = rootView.findViewById(id);
            if (buttonBackImg == null) {
                break missingId;
            }

            id = R.id.button_back_text;
            TextView buttonBackText = rootView.findViewById(id);
            if (buttonBackText == null) {
                break missingId;
            }

            id = R.id.button_select_all;
            RelativeLayout buttonSelectAll = rootView.findViewById(id);
            if (buttonSelectAll == null) {
                break missingId;
            }

            id = R.id.button_select_cancel;
            RelativeLayout buttonSelectCancel = rootView.findViewById(id);
            if (buttonSelectCancel == null) {
                break missingId;
            }

            id = R.id.button_select_text;
            AppCompatTextView buttonSelectText = rootView.findViewById(id);
            if (buttonSelectText == null) {
                break missingId;
            }

            id = R.id.mpb_loading;
            MaterialProgressBar mpbLoading = rootView.findViewById(id);
            if (mpbLoading == null) {
                break missingId;
            }

            id = R.id.rl_title;
            RelativeLayout rlTitle = rootView.findViewById(id);
            if (rlTitle == null) {
                break missingId;
            }

            id = R.id.rv_certificate;
            RecyclerView rvCertificate = rootView.findViewById(id);
            if (rvCertificate == null) {
                break missingId;
            }

            id = R.id.safebox_select_root;
            // Found as a plain View because its typed wrapper is built on the next step rather
            // than by a cast.
            View safeboxSelectRoot = rootView.findViewById(id);
            if (safeboxSelectRoot == null) {
                break missingId;
            }
            // Runs before swipe_refresh_layout, title_name and view_pop_position are checked, so
            // whatever SafeboxSelectBinding.bind does with this view happens first. Any exception
            // it throws leaves this method directly instead of reaching the missingId handler,
            // because only a break exits the block to that point.
            SafeboxSelectBinding safeboxSelectView = SafeboxSelectBinding.bind(safeboxSelectRoot);

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.title_name;
            AppCompatTextView titleName = rootView.findViewById(id);
            if (titleName == null) {
                break missingId;
            }

            id = R.id.view_pop_position;
            View viewPopPosition = rootView.findViewById(id);
            if (viewPopPosition == null) {
                break missingId;
            }

            // The root cast requires a ConstraintLayout. The nested binding goes into the
            // safeboxSelectRoot position, not the raw view.
            return new SafeboxClampsBinding((ConstraintLayout) rootView, aivAdd, buttonBack,
                    buttonBackImg, buttonBackText, buttonSelectAll, buttonSelectCancel,
                    buttonSelectText, mpbLoading, rlTitle, rvCertificate, safeboxSelectView,
                    swipeRefreshLayout, titleName, viewPopPosition);
        }
        // Converts the failing integer id to its resource name for the exception message. Failures
        // inside the included sub-layout's binding never come through here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
