/*
 * Gives typed access to the six named views of a single invite-code row layout, which shows a
 * code, a created-at text, a state text, an enter icon, a divider and a spacer. It is built
 * through inflate, typically once per row, or through bind on a row view that already exists. bind
 * resolves every view by ID and throws naming the first one missing, so a returned binding always
 * holds six non-null references.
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

public final class ItemInviteCodeAdapterBinding implements ViewBinding {
  /**
   * Row root, returned by getRoot. It is the view that inflate with attachToParent true adds to
   * the parent.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View dividLine;

  @NonNull
  public final ImageView ivEnter;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvState;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private ItemInviteCodeAdapterBinding(@NonNull ConstraintLayout rootView, @NonNull View dividLine,
      @NonNull ImageView ivEnter, @NonNull Space spacer, @NonNull TextView tvCode,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvState) {
    this.root = rootView;
    this.dividLine = dividLine;
    this.ivEnter = ivEnter;
    this.spacer = spacer;
    this.tvCode = tvCode;
    this.tvCreatedAt = tvCreatedAt;
    this.tvState = tvState;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemInviteCodeAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached and without parent-derived layout params. For a row that a list will
    // host, the three-argument form with the list as parent lets the inflater create matching
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteCodeAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own. The manual addView below runs only when attachToParent
    // is true, and it needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_invite_code_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteCodeAdapterBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup leaves this labeled block and skips the constructor call at its end.
    missingId: {
      id = R.id.divid_line;
      View dividLine = rootView.findViewById(id);
      if (dividLine == null) {
        break missingId;
      }

      id = R.id.iv_enter;
      ImageView ivEnter = rootView.findViewById(id);
      if (ivEnter == null) {
        break missingId;
      }

      id = R.id.spacer;
      // Typed as android.widget.Space, so the cast in the assignment fails if the layout puts
      // another view type under this ID.
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = rootView.findViewById(id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_created_at;
      TextView tvCreatedAt = rootView.findViewById(id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = rootView.findViewById(id);
      if (tvState == null) {
        break missingId;
      }

      // Throws ClassCastException when the row root is not a ConstraintLayout.
      return new ItemInviteCodeAdapterBinding((ConstraintLayout) rootView, dividLine, ivEnter,
          spacer, tvCode, tvCreatedAt, tvState);
    }
    // id names the failing lookup. For example, a row without tv_created_at reports that ID,
    // because tv_code came earlier and passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
