/*
 * Binds the view_task_list_header layout, a RelativeLayout root with two text views. bind resolves
 * both IDs and throws naming the first one not found; inflate builds the tree and hands it to
 * bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TaskListHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView eventAction;

  @NonNull
  public final TextView eventText;

  private TaskListHeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView eventAction,
      @NonNull TextView eventText) {
    this.rootView = rootView;
    this.eventAction = eventAction;
    this.eventText = eventText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the result has no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.view_task_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before each lookup keeps the failing ID available after the break.
      id = R.id.event_action;
      TextView eventAction = rootView.findViewById(id);
      if (eventAction == null) {
        break missingId;
      }

      id = R.id.event_text;
      TextView eventText = rootView.findViewById(id);
      if (eventText == null) {
        break missingId;
      }

      // Reached only if both views exist; the root must be a RelativeLayout or the cast throws.
      return new TaskListHeaderBinding((RelativeLayout) rootView, eventAction, eventText);
    }
    // Turns the stored ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
