/*
 * Wraps the view_ijk_player_controller_audio layout and exposes its seek bar, pause button and two
 * text views as public final fields. Both inflate overloads end in bind, which looks up each view
 * once under the root. bind either builds the binding or throws, naming the first view it could
 * not find.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class IjkPlayerControllerAudioBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatSeekBar mediacontrollerProgress;

    @NonNull
    public final ImageButton pause;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView timeCurrent;

    /**
     * Private, so bind is the only way to get an instance, and bind passes only views it has
     * already checked are non-null.
     */
    private IjkPlayerControllerAudioBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatSeekBar mediacontrollerProgress, @NonNull ImageButton pause,
            @NonNull TextView time, @NonNull TextView timeCurrent) {
        this.rootView = rootView;
        this.mediacontrollerProgress = mediacontrollerProgress;
        this.pause = pause;
        this.time = time;
        this.timeCurrent = timeCurrent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IjkPlayerControllerAudioBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no container, so the root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IjkPlayerControllerAudioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; the parent only supplies layout params, and the
        // addView below does the attaching, so parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.view_ijk_player_controller_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IjkPlayerControllerAudioBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.mediacontroller_progress;
            AppCompatSeekBar mediacontrollerProgress = rootView.findViewById(R.id.mediacontroller_progress);
            if (mediacontrollerProgress == null) {
                break missingId;
            }
            id = R.id.pause;
            ImageButton pause = rootView.findViewById(R.id.pause);
            if (pause == null) {
                break missingId;
            }
            id = R.id.time;
            TextView time = rootView.findViewById(R.id.time);
            if (time == null) {
                break missingId;
            }
            id = R.id.time_current;
            TextView timeCurrent = rootView.findViewById(R.id.time_current);
            if (timeCurrent == null) {
                break missingId;
            }
            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // raises ClassCastException here rather than a missing-id error.
            return new IjkPlayerControllerAudioBinding((ConstraintLayout) rootView, mediacontrollerProgress, pause, time, timeCurrent);
        }
        // id still holds the resource set just before the failed lookup; if both pause and time
        // are absent, the message names pause, the earlier check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
