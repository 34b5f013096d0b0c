/*
 * Holds typed references to the views of the fragment_album_local_and_remote_folders_list layout,
 * with nested bindings for its two included sections no_box and view_empty. Both inflate overloads
 * inflate that layout, optionally add it to a parent, and hand the root to bind. bind finds every
 * required view by id in a fixed order and either builds the instance or throws. Fields are final
 * and set once in the private constructor, so an instance exists only when every lookup succeeded.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 包含本地和远程的文件夹显示
 */
public final class AlbumFoldersBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. bind casts the passed view to ConstraintLayout, so
     * a root of another type fails with ClassCastException after all lookups pass.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialProgressBar mpbLoading;

    /**
     * Holds a wrapped binding, not the raw include view: bind passes the found include root to
     * ViewListEmptyFileBinding.bind, and its children are reached through this object. viewEmpty
     * works the same way with ViewBoxListEmptyBinding.
     */
    @NonNull
    public final ViewListEmptyFileBinding noBox;

    @NonNull
    public final RecyclerView rvLocal;

    @NonNull
    public final RecyclerView rvRemote;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView tvBox;

    @NonNull
    public final TextView tvLocal;

    @NonNull
    public final ViewBoxListEmptyBinding viewEmpty;

    /**
     * Reached only from bind, after every lookup has returned a non-null view.
     */
    private AlbumFoldersBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialProgressBar mpbLoading, @NonNull ViewListEmptyFileBinding noBox, @NonNull RecyclerView rvLocal,
            @NonNull RecyclerView rvRemote, @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull TextView tvBox, @NonNull TextView tvLocal, @NonNull ViewBoxListEmptyBinding viewEmpty) {
        this.rootView = rootView;
        this.mpbLoading = mpbLoading;
        this.noBox = noBox;
        this.rvLocal = rvLocal;
        this.rvRemote = rvRemote;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvBox = tvBox;
        this.tvLocal = tvLocal;
        this.viewEmpty = viewEmpty;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumFoldersBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a lookup returns null and control breaks
        // out of the labeled block, id still holds the identifier that was not found. For example,
        // if rv_remote is absent, id equals R.id.rv_remote at the break, and the message names
        // that resource.
        int id;
        missingId: {
            id = R.id.mpb_loading;
            MaterialProgressBar mpbLoading = rootView.findViewById(id);
            if (mpbLoading != null) {
                id = R.id.no_box;
                View noBox = rootView.findViewById(id);
                if (noBox != null) {
                    // The include is wrapped right after it is found and before rv_local is
                    // searched, so whatever ViewListEmptyFileBinding.bind throws propagates before any later
                    // missing id is checked.
                    ViewListEmptyFileBinding binding_noBox = ViewListEmptyFileBinding.bind(noBox);
                    id = R.id.rv_local;
                    RecyclerView rvLocal = rootView.findViewById(id);
                    if (rvLocal != null) {
                        id = R.id.rv_remote;
                        RecyclerView rvRemote = rootView.findViewById(id);
                        if (rvRemote != null) {
                            id = R.id.swipe_refresh_layout;
                            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
                            if (swipeRefreshLayout != null) {
                                id = R.id.tv_box;
                                TextView tvBox = rootView.findViewById(id);
                                if (tvBox != null) {
                                    id = R.id.tv_local;
                                    TextView tvLocal = rootView.findViewById(id);
                                    if (tvLocal != null) {
                                        id = R.id.view_empty;
                                        View viewEmpty = rootView.findViewById(id);
                                        if (viewEmpty != null) {
                                            // view_empty is the last lookup, so its include is
                                            // wrapped only after every other view has been found.
                                            ViewBoxListEmptyBinding binding_viewEmpty = ViewBoxListEmptyBinding.bind(viewEmpty);
                                            return new AlbumFoldersBinding((ConstraintLayout) rootView,
                                                mpbLoading, binding_noBox, rvLocal, rvRemote,
                                                swipeRefreshLayout, tvBox, tvLocal,
                                                binding_viewEmpty);
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
            break missingId;
        }
        // Only the first missing id in lookup order is reported, because later ids are never
        // searched. getResourceName turns the int into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AlbumFoldersBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container-derived LayoutParams and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlbumFoldersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed even when attachToParent is true, so the call returns the layout's own
        // root rather than the parent. The parent only supplies layout params, and attaching is
        // done explicitly by addView. Passing true with a null parent throws at parent.addView.
        View root = inflater.inflate(R.layout.fragment_album_local_and_remote_folders_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
