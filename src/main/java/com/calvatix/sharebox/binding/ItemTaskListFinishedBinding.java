/*
 * Binds the item_task_list_adapter_finished layout to typed references for one row. inflate builds
 * the tree and bind resolves seven child views by id, among them a RoundCornerImageView, a Space
 * and a plain background View, alongside the ConstraintLayout root. Binding either returns an
 * object with every field set or throws naming the first id that did not resolve.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ItemTaskListFinishedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eventBox;

  @NonNull
  public final TextView eventBoxPre;

  @NonNull
  public final RoundCornerImageView eventImg;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final ImageView finishedTaskDeleteIcon;

  /**
   * Bound as a Space, so the view under spacer_h must be a Space or a subclass of it.
   */
  @NonNull
  public final Space spacerH;

  @NonNull
  public final View backgroundView;

  private ItemTaskListFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView eventBox, @NonNull TextView eventBoxPre,
      @NonNull RoundCornerImageView eventImg, @NonNull TextView eventTitle,
      @NonNull ImageView finishedTaskDeleteIcon, @NonNull Space spacerH,
      @NonNull View backgroundView) {
    this.rootView = rootView;
    this.eventBox = eventBox;
    this.eventBoxPre = eventBoxPre;
    this.eventImg = eventImg;
    this.eventTitle = eventTitle;
    this.finishedTaskDeleteIcon = finishedTaskDeleteIcon;
    this.spacerH = spacerH;
    this.backgroundView = backgroundView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTaskListFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskListFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent for layout params but attach false, so the row's own root
    // comes back and attaching is left to the branch below.
    View root = inflater.inflate(R.layout.item_task_list_adapter_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskListFinishedBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // Every lookup writes its id first and breaks on null, so the exception reports the earliest
    // missing view in this order. If event_img is missing, event_box and event_box_pre are found
    // and the message names event_img.
    missingId: {
      id = R.id.event_box;
      TextView eventBox = rootView.findViewById(id);
      if (eventBox == null) {
        break missingId;
      }

      id = R.id.event_box_pre;
      TextView eventBoxPre = rootView.findViewById(id);
      if (eventBoxPre == null) {
        break missingId;
      }

      id = R.id.event_img;
      RoundCornerImageView eventImg = rootView.findViewById(id);
      if (eventImg == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = rootView.findViewById(id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.iv_finished_task_delete;
      ImageView finishedTaskDeleteIcon = rootView.findViewById(id);
      if (finishedTaskDeleteIcon == null) {
        break missingId;
      }

      id = R.id.spacer_h;
      Space spacerH = rootView.findViewById(id);
      if (spacerH == null) {
        break missingId;
      }

      id = R.id.v_background;
      View backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless the layout root is a ConstraintLayout.
      return new ItemTaskListFinishedBinding((ConstraintLayout) rootView, eventBox, eventBoxPre,
          eventImg, eventTitle, finishedTaskDeleteIcon, spacerH, backgroundView);
    }
    // getResourceName turns the numeric id into package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
