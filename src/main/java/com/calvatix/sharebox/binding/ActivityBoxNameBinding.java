/*
 * Wraps the box-name screen layout in an object whose fields hold its back button, delete button,
 * name field, title text and done text. Both inflate methods load the layout and end in bind, and
 * bind can also be called directly on a root that is already inflated. bind looks up each child by
 * id in a fixed order and builds the object only when all five are present; otherwise it throws,
 * naming the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityBoxNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView doneText;

  private ActivityBoxNameBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView deleteButton, @NonNull EditText etName,
      @NonNull TextView titleName, @NonNull TextView tvDone) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.deleteButton = deleteButton;
    this.etName = etName;
    this.titleName = titleName;
    this.doneText = tvDone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBoxNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root comes back detached and gets no
    // layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoxNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is wanted, so the parent only
    // supplies layout params and addView below does the attaching; a true attachToParent needs a
    // non-null parent or addView fails.
    View root = inflater.inflate(R.layout.activity_box_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBoxNameBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.tv_done;
      TextView tvDone = rootView.findViewById(id);
      if (tvDone == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must itself be a LinearLayout or this
      // cast throws ClassCastException.
      return new ActivityBoxNameBinding((LinearLayout) rootView, buttonBack, deleteButton, etName,
          titleName, tvDone);
    }
    // Example: if button_back and delete_button are found but et_name is not, id still holds
    // R.id.et_name here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
