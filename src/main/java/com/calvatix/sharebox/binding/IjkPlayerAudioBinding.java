/*
 * Binds the activity_ijkplayer_audio layout, rooted at a ConstraintLayout, to typed fields, two of
 * which are nested bindings rather than views. bind looks up cl_loading and cl_title and wraps
 * each found view with ViewLoadingBinding.bind and ViewBrowseTitleWhiteBinding.bind. It then finds
 * the IjkVideoView, an ImageView, a plain View, the MediaControllerAudio and a ViewStub. Any
 * missing id stops the lookup and raises a NullPointerException naming it; otherwise the private
 * constructor stores all of them with the root.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.media.video.ijk.MediaControllerAudio;

public final class IjkPlayerAudioBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds a binding object, not a View; reach the views inside the cl_loading include through
     * it.
     */
    @androidx.annotation.NonNull
    public final ViewLoadingBinding loadingLayout;

    @androidx.annotation.NonNull
    public final ViewBrowseTitleWhiteBinding titleLayout;

    @androidx.annotation.NonNull
    public final IjkVideoView ijkVideoView;

    @androidx.annotation.NonNull
    public final ImageView ivMusic;

    @androidx.annotation.NonNull
    public final View maskView;

    @androidx.annotation.NonNull
    public final MediaControllerAudio mediaController;

    /**
     * Refers to the stub itself, which detaches from the hierarchy once inflated, so it does not
     * point at the inflated error view.
     */
    @androidx.annotation.NonNull
    public final ViewStub viewStubError;

    /**
     * Parameter names follow the layout ids while fields use other names, and values are matched
     * by position: clLoading goes to loadingLayout, clTitle to titleLayout, maskBlack to maskView
     * and myMediaController to mediaController.
     */
    private IjkPlayerAudioBinding(@androidx.annotation.NonNull ConstraintLayout rootView, @androidx.annotation.NonNull ViewLoadingBinding clLoading, @androidx.annotation.NonNull ViewBrowseTitleWhiteBinding clTitle, @androidx.annotation.NonNull IjkVideoView ijkVideoView, @androidx.annotation.NonNull ImageView ivMusic, @androidx.annotation.NonNull View maskBlack, @androidx.annotation.NonNull MediaControllerAudio myMediaController, @androidx.annotation.NonNull ViewStub viewStubError) {
        this.rootView = rootView;
        this.loadingLayout = clLoading;
        this.titleLayout = clTitle;
        this.ijkVideoView = ijkVideoView;
        this.ivMusic = ivMusic;
        this.maskView = maskBlack;
        this.mediaController = myMediaController;
        this.viewStubError = viewStubError;
    }

    @Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static IjkPlayerAudioBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static IjkPlayerAudioBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the ConstraintLayout root that
        // bind casts; addView below attaches it when asked.
        View root = inflater.inflate(R.layout.activity_ijkplayer_audio, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent fails here.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static IjkPlayerAudioBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        missingId: {
            id = R.id.cl_loading;
            View clLoading = rootView.findViewById(id);
            if (clLoading == null) {
                break missingId;
            }
            // The nested bind runs right after the null check and before cl_title is looked up, so
            // anything it throws comes from this call and is not reported as a missing id by this
            // method.
            ViewLoadingBinding loadingLayout = ViewLoadingBinding.bind(clLoading);
            id = R.id.cl_title;
            View clTitle = rootView.findViewById(id);
            if (clTitle == null) {
                break missingId;
            }
            ViewBrowseTitleWhiteBinding titleLayout = ViewBrowseTitleWhiteBinding.bind(clTitle);
            id = R.id.ijk_video_view;
            IjkVideoView ijkVideoView = rootView.findViewById(id);
            if (ijkVideoView == null) {
                break missingId;
            }
            id = R.id.iv_music;
            ImageView ivMusic = rootView.findViewById(id);
            if (ivMusic == null) {
                break missingId;
            }
            id = R.id.mask_black;
            View maskView = rootView.findViewById(id);
            if (maskView == null) {
                break missingId;
            }
            id = R.id.my_media_controller;
            // Declared as MediaControllerAudio, so the view at my_media_controller must be of that
            // type or the assignment throws ClassCastException.
            MediaControllerAudio mediaController = rootView.findViewById(id);
            if (mediaController == null) {
                break missingId;
            }
            id = R.id.view_stub_error;
            ViewStub viewStubError = rootView.findViewById(id);
            if (viewStubError == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout; the cast is not covered by the null checks and
            // throws ClassCastException otherwise.
            return new IjkPlayerAudioBinding((ConstraintLayout) rootView, loadingLayout, titleLayout,
                    ijkVideoView, ivMusic, maskView, mediaController, viewStubError);
        }
        // id still holds the id that failed, and getResourceName turns it into a readable name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
