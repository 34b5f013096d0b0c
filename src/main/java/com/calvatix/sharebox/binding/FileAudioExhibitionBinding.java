/*
 * Gives typed access to the views of the fragment_file_audio_new_exhibition layout, so callers
 * avoid repeated id lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind looks up eleven required child views in a fixed order and hands them, with the root,
 * to the private constructor. The first id that cannot be found ends the lookup with a
 * NullPointerException naming it. Every field is final and set once, so a binding keeps pointing
 * at the views it was bound to even if the hierarchy is later changed.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FileAudioExhibitionBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Exposed only through getRoot; bind casts the view it is given to LinearLayout before storing
     * it, so this is always the layout's top view.
     */
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final RelativeLayout buttonAll;

    @androidx.annotation.NonNull
    public final RelativeLayout buttonBack;

    @androidx.annotation.NonNull
    public final ImageView ivButtonSearch;

    @androidx.annotation.NonNull
    public final ImageView ivButtonSort;

    @androidx.annotation.NonNull
    public final MaterialProgressBar mpbLoading;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final RelativeLayout rlTitle;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @androidx.annotation.NonNull
    public final AppCompatTextView tvButtonAll;

    @androidx.annotation.NonNull
    public final AppCompatTextView tvTitle;

    /**
     * This holds the stub itself; once a ViewStub is inflated it removes itself from its parent,
     * so the field then refers to a detached view rather than the inflated search content.
     */
    @androidx.annotation.NonNull
    public final ViewStub viewStubSearch;

    /**
     * Private, so bind is the only way to get an instance, and every argument has already passed
     * its null check there.
     */
    private FileAudioExhibitionBinding(@androidx.annotation.NonNull LinearLayout rootView, @androidx.annotation.NonNull RelativeLayout buttonAll, @androidx.annotation.NonNull RelativeLayout buttonBack, @androidx.annotation.NonNull ImageView ivButtonSearch, @androidx.annotation.NonNull ImageView ivButtonSort, @androidx.annotation.NonNull MaterialProgressBar mpbLoading, @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull RelativeLayout rlTitle, @androidx.annotation.NonNull SwipeRefreshLayout swipeRefreshLayout, @androidx.annotation.NonNull AppCompatTextView tvButtonAll, @androidx.annotation.NonNull AppCompatTextView tvTitle, @androidx.annotation.NonNull ViewStub viewStubSearch) {
        this.rootView = rootView;
        this.buttonAll = buttonAll;
        this.buttonBack = buttonBack;
        this.ivButtonSearch = ivButtonSearch;
        this.ivButtonSort = ivButtonSort;
        this.mpbLoading = mpbLoading;
        this.recyclerView = recyclerView;
        this.rlTitle = rlTitle;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvButtonAll = tvButtonAll;
        this.tvTitle = tvTitle;
        this.viewStubSearch = viewStubSearch;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FileAudioExhibitionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build LayoutParams from, so layout size
        // attributes on the layout's root are not applied; use the three-argument form when a
        // parent is known.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FileAudioExhibitionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, because with true LayoutInflater returns the
        // parent instead of the layout's root, and bind would then search and cast the wrong view.
        // Passing parent still lets it generate LayoutParams for the root.
        View root = inflater.inflate(R.layout.fragment_file_audio_new_exhibition, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, since addView is called on it; the
            // one-argument overload always passes false.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FileAudioExhibitionBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        // Each lookup that returns null breaks out of this block, skipping the return below and
        // falling through to the throw with id still set. For example, if button_all is found but
        // button_back is not, id holds R.id.button_back at the break, the nine later lookups never
        // run, and the message names button_back.
        missingId: {
            id = R.id.button_all;
            RelativeLayout buttonAll = rootView.findViewById(id);
            if (buttonAll == null) {
                break missingId;
            }
            id = R.id.button_back;
            RelativeLayout buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }
            id = R.id.iv_button_search;
            ImageView ivButtonSearch = rootView.findViewById(id);
            if (ivButtonSearch == null) {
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
            id = R.id.tv_button_all;
            AppCompatTextView tvButtonAll = rootView.findViewById(id);
            if (tvButtonAll == null) {
                break missingId;
            }
            id = R.id.tv_title;
            AppCompatTextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.view_stub_search;
            ViewStub viewStubSearch = rootView.findViewById(id);
            if (viewStubSearch == null) {
                break missingId;
            }
            // The cast is not covered by the null checks: if the root view is not a LinearLayout
            // this throws ClassCastException instead.
            return new FileAudioExhibitionBinding((LinearLayout) rootView, buttonAll, buttonBack,
                    ivButtonSearch, ivButtonSort, mpbLoading, recyclerView, rlTitle, swipeRefreshLayout,
                    tvButtonAll, tvTitle, viewStubSearch);
        }
        // Reached only through a break; getResourceName turns the int id into its resource name so
        // the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
