/*
 * Binds the item_invite_add_adapter_entity layout, a ConstraintLayout root holding a divider, an
 * icon inside a RelativeLayout, and name and phone text views. inflate creates the tree and
 * delegates to bind, which checks the five child IDs in order and throws on the first one not
 * found. Callers reach the root through getRoot.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class InviteAddItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the divider may be any view class without a cast failure.
   */
  @NonNull
  public final View dividLine;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout rlIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPhone;

  private InviteAddItemBinding(@NonNull ConstraintLayout rootView, @NonNull View dividLine,
      @NonNull ImageView icon, @NonNull RelativeLayout rlIcon, @NonNull TextView tvName,
      @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.dividLine = dividLine;
    this.icon = icon;
    this.rlIcon = rlIcon;
    this.tvName = tvName;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteAddItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteAddItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given, but attaching is left to the explicit
    // addView below.
    View root = inflater.inflate(R.layout.item_invite_add_adapter_entity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteAddItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the ID that failed.
    missingId: {
      id = R.id.divid_line;
      View dividLine = rootView.findViewById(id);
      if (dividLine == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.rl_icon;
      RelativeLayout rlIcon = rootView.findViewById(id);
      if (rlIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = rootView.findViewById(id);
      if (tvPhone == null) {
        break missingId;
      }

      // Reached only when all five lookups found views; the root must be a ConstraintLayout or the
      // cast throws.
      return new InviteAddItemBinding((ConstraintLayout) rootView, dividLine, icon, rlIcon, tvName,
          tvPhone);
    }
    // If tv_phone is the missing view, for example, id still holds R.id.tv_phone here and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
