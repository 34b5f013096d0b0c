/*
 * Binds the view_event_pop layout, whose root must be a LinearLayout, to typed fields for four
 * RelativeLayouts and three TextViews. The inflate overloads build the hierarchy and pass its root
 * to bind. bind resolves each id in order and constructs the instance only when all seven views
 * are present. Otherwise it throws a NullPointerException naming the first absent id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class EventPopBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout rl1;

    @NonNull
    public final RelativeLayout rl2;

    @NonNull
    public final RelativeLayout rl3;

    @NonNull
    public final RelativeLayout rl4;

    @NonNull
    public final TextView tvClearActiveTask;

    @NonNull
    public final TextView tvClearErrorTask;

    @NonNull
    public final TextView tvRetryErrorTask;

    /**
     * Called only by bind, once all seven lookups have succeeded.
     */
    private EventPopBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout rl1,
            @NonNull RelativeLayout rl2, @NonNull RelativeLayout rl3, @NonNull RelativeLayout rl4,
            @NonNull TextView tvClearActiveTask, @NonNull TextView tvClearErrorTask,
            @NonNull TextView tvRetryErrorTask) {
        this.rootView = rootView;
        this.rl1 = rl1;
        this.rl2 = rl2;
        this.rl3 = rl3;
        this.rl4 = rl4;
        this.tvClearActiveTask = tvClearActiveTask;
        this.tvClearErrorTask = tvClearErrorTask;
        this.tvRetryErrorTask = tvRetryErrorTask;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EventPopBinding bind(@NonNull View rootView) {
        // id tracks the current lookup, and each break missingId jumps to the error path with it
        // unchanged. For example, if rl1 through rl3 are found but rl4 is missing, id equals
        // R.id.rl4 and the message names rl4. tv_clear_active_task and the ids after it are never
        // searched.
        int id;
        missingId: {
            id = R.id.rl1;
            RelativeLayout rl1 = rootView.findViewById(id);
            if (rl1 != null) {
                id = R.id.rl2;
                RelativeLayout rl2 = rootView.findViewById(id);
                if (rl2 != null) {
                    id = R.id.rl3;
                    RelativeLayout rl3 = rootView.findViewById(id);
                    if (rl3 != null) {
                        id = R.id.rl4;
                        RelativeLayout rl4 = rootView.findViewById(id);
                        if (rl4 != null) {
                            id = R.id.tv_clear_active_task;
                            TextView tvClearActiveTask = rootView.findViewById(id);
                            if (tvClearActiveTask != null) {
                                id = R.id.tv_clear_error_task;
                                TextView tvClearErrorTask = rootView.findViewById(id);
                                if (tvClearErrorTask != null) {
                                    id = R.id.tv_retry_error_task;
                                    TextView tvRetryErrorTask = rootView.findViewById(id);
                                    if (tvRetryErrorTask != null) {
                                        // The root must be a LinearLayout. Otherwise this cast
                                        // throws ClassCastException, even though every child
                                        // lookup succeeded.
                                        return new EventPopBinding((LinearLayout) rootView, rl1, rl2, rl3, rl4, tvClearActiveTask, tvClearErrorTask, tvRetryErrorTask);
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
        // Reached only through a break, since the success path returns from inside the labeled
        // block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EventPopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EventPopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params because false is passed here. attachToParent is
        // honoured by the explicit addView, and a null parent with true throws there.
        View root = inflater.inflate(R.layout.view_event_pop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
