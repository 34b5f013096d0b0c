/*
 * Wraps the activity_nickname layout in a holder whose final fields point at its six required
 * child views, with a LinearLayout as the root. Inflating goes through bind, which checks the IDs
 * in a fixed order and throws on the first one that is absent, so a holder is never built with a
 * null field.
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

public final class ActivityNicknameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from ID button_back; nameEdit below comes from et_name and doneText from tv_done.
   */
  @NonNull
  public final RelativeLayout backButton;

  @NonNull
  public final ImageView backButtonImage;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView doneText;

  private ActivityNicknameBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull ImageView deleteButton, @NonNull EditText etName, @NonNull TextView titleName,
      @NonNull TextView tvDone) {
    this.rootView = rootView;
    this.backButton = buttonBack;
    this.backButtonImage = buttonBackImg;
    this.deleteButton = deleteButton;
    this.nameEdit = etName;
    this.titleName = titleName;
    this.doneText = tvDone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's own layout attributes are not turned into layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root; the parent supplies only layout
    // parameters and is added to afterwards when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNicknameBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Lookups run in field order; the first null breaks here with id naming it, so a missing
    // et_name after three found views yields a message for et_name.
    missingId: {
      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_back_img;
      ImageView buttonBackImg = rootView.findViewById(id);
      if (buttonBackImg == null) {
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

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityNicknameBinding((LinearLayout) rootView, buttonBack, buttonBackImg,
          deleteButton, etName, titleName, tvDone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
