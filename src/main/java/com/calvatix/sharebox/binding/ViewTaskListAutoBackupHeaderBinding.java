/*
 * Holds references to the four text views of the view_task_list_auto_backup_header layout under a
 * RelativeLayout root. inflate builds the tree and passes it to bind. bind looks up event_action,
 * event_text, tv_backup_pause_hint and tv_backup_setting in that order. It either returns a
 * binding with all four set or throws, naming the first view not found.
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

public final class ViewTaskListAutoBackupHeaderBinding implements ViewBinding {
  /**
   * getRoot returns this field as a RelativeLayout. The cast in bind makes a root of another type
   * fail with ClassCastException, but only after the four lookups pass.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView eventActionView;

  @NonNull
  public final TextView eventTextView;

  @NonNull
  public final TextView backupPauseHintView;

  @NonNull
  public final TextView backupSettingView;

  private ViewTaskListAutoBackupHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView eventActionView, @NonNull TextView eventTextView,
      @NonNull TextView backupPauseHintView, @NonNull TextView backupSettingView) {
    this.rootView = rootView;
    this.eventActionView = eventActionView;
    this.eventTextView = eventTextView;
    this.backupPauseHintView = backupPauseHintView;
    this.backupSettingView = backupSettingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTaskListAutoBackupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, because addView is called on it.
   * Attaching happens after inflation and before bind, so the returned binding's root is already
   * in the parent.
   */
  @NonNull
  public static ViewTaskListAutoBackupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_task_list_auto_backup_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTaskListAutoBackupHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.event_action;
      TextView eventActionView = rootView.findViewById(id);
      if (eventActionView == null) {
        break missingId;
      }

      id = R.id.event_text;
      TextView eventTextView = rootView.findViewById(id);
      if (eventTextView == null) {
        break missingId;
      }

      id = R.id.tv_backup_pause_hint;
      TextView backupPauseHintView = rootView.findViewById(id);
      if (backupPauseHintView == null) {
        break missingId;
      }

      id = R.id.tv_backup_setting;
      TextView backupSettingView = rootView.findViewById(id);
      if (backupSettingView == null) {
        break missingId;
      }

      return new ViewTaskListAutoBackupHeaderBinding((RelativeLayout) rootView, eventActionView,
          eventTextView, backupPauseHintView, backupSettingView);
    }
    // Reached only through a break, so id names the view for which findViewById returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
