/*
 * Gives typed access to the views of the activity_ijkplayer_video layout. inflate builds the view
 * tree from the layout and hands its root to bind. bind looks up each required child by ID, wraps
 * the two included sections in their own binding objects and stores everything in final fields. If
 * any child is missing, binding stops with an exception that names that ID, so a binding object
 * exists only when every view was found.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.media.video.ijk.MediaControllerVideo;

public final class ActivityIjkplayerVideoBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot; it is the same object as the public root
     * field.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Binding for the included loading section, built by ViewLoadingBinding.bind while this
     * binding is being built.
     */
    @NonNull
    public final ViewLoadingBinding clLoading;

    @NonNull
    public final ViewBrowseTitleTransBlackBinding clTitle;

    @NonNull
    public final IjkVideoView ijkVideoView;

    @NonNull
    public final View maskBlack;

    @NonNull
    public final MediaControllerVideo myMediaController;

    @NonNull
    public final ConstraintLayout root;

    /**
     * Holds the stub as found at bind time; a ViewStub leaves the hierarchy once it is inflated,
     * so this reference stays the stub and not the inflated content.
     */
    @NonNull
    public final ViewStub viewStubError;

    private ActivityIjkplayerVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ViewLoadingBinding clLoading,
                                          @NonNull ViewBrowseTitleTransBlackBinding clTitle, @NonNull IjkVideoView ijkVideoView,
                                          @NonNull View maskBlack, @NonNull MediaControllerVideo myMediaController, @NonNull ConstraintLayout root,
                                          @NonNull ViewStub viewStubError) {
        this.rootView = rootView;
        this.clLoading = clLoading;
        this.clTitle = clTitle;
        this.ijkVideoView = ijkVideoView;
        this.maskBlack = maskBlack;
        this.myMediaController = myMediaController;
        this.root = root;
        this.viewStubError = viewStubError;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityIjkplayerVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityIjkplayerVideoBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout parameters can be resolved; attaching is
        // done below instead, so a null parent works when attachToParent is false, and a true flag
        // needs a non-null parent or addView fails.
        View root = inflater.inflate(R.layout.activity_ijkplayer_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityIjkplayerVideoBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so breaking out of this labelled block leaves id holding the
        // first missing view, and the code after the block reports it. With cl_loading present and
        // cl_title absent, id is R.id.cl_title when the block exits.
        missingId:
        {
            id = R.id.cl_loading;
            View clLoading = rootView.findViewById(id);
            if (clLoading == null) {
                break missingId;
            }
            ViewLoadingBinding binding_clLoading = ViewLoadingBinding.bind(clLoading);

            id = R.id.cl_title;
            View clTitle = rootView.findViewById(id);
            if (clTitle == null) {
                break missingId;
            }
            ViewBrowseTitleTransBlackBinding binding_clTitle = ViewBrowseTitleTransBlackBinding.bind(clTitle);

            id = R.id.ijk_video_view;
            IjkVideoView ijkVideoView = rootView.findViewById(id);
            if (ijkVideoView == null) {
                break missingId;
            }

            id = R.id.mask_black;
            View maskBlack = rootView.findViewById(id);
            if (maskBlack == null) {
                break missingId;
            }

            id = R.id.my_media_controller;
            MediaControllerVideo myMediaController = rootView.findViewById(id);
            if (myMediaController == null) {
                break missingId;
            }

            // The cast comes before the view stub check, so a root that is not a ConstraintLayout
            // throws ClassCastException here even if view_stub_error is also absent.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.view_stub_error;
            ViewStub viewStubError = rootView.findViewById(id);
            if (viewStubError == null) {
                break missingId;
            }

            return new ActivityIjkplayerVideoBinding((ConstraintLayout) rootView, binding_clLoading,
                    binding_clTitle, ijkVideoView, maskBlack, myMediaController, root, viewStubError);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
