/*
 * Binds the view_document_type_tab layout, whose root is a RadioGroup with six RadioButtons for
 * all, excel, pdf, ppt, txt and word. It can be inflated through either inflate method or bound to
 * an existing root with bind. bind checks the buttons in that order and throws on the first
 * missing id, so a returned instance holds a reference to every button.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DocumentTypeTabBinding implements ViewBinding {
  /**
   * Typed as RadioGroup, so getRoot hands back the group itself, and callers can use RadioGroup
   * methods on it without casting.
   */
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton all;

  @NonNull
  public final RadioButton excel;

  @NonNull
  public final RadioButton pdf;

  @NonNull
  public final RadioButton ppt;

  @NonNull
  public final RadioButton txt;

  @NonNull
  public final RadioButton word;

  private DocumentTypeTabBinding(@NonNull RadioGroup rootView, @NonNull RadioButton all,
      @NonNull RadioButton excel, @NonNull RadioButton pdf, @NonNull RadioButton ppt,
      @NonNull RadioButton txt, @NonNull RadioButton word) {
    this.rootView = rootView;
    this.all = all;
    this.excel = excel;
    this.pdf = pdf;
    this.ppt = ppt;
    this.txt = txt;
    this.word = word;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentTypeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentTypeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToRoot false, and parent only affects the layout parameters; the
    // addView below does the attaching when attachToParent is true.
    View root = inflater.inflate(R.layout.view_document_type_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentTypeTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Every button is required: a layout that leaves out any of the six ids makes bind throw
      // instead of returning a partly filled binding.
      id = R.id.rb_all;
      RadioButton all = rootView.findViewById(id);
      if (all == null) {
        break missingId;
      }

      id = R.id.rb_excel;
      RadioButton excel = rootView.findViewById(id);
      if (excel == null) {
        break missingId;
      }

      id = R.id.rb_pdf;
      RadioButton pdf = rootView.findViewById(id);
      if (pdf == null) {
        break missingId;
      }

      id = R.id.rb_ppt;
      RadioButton ppt = rootView.findViewById(id);
      if (ppt == null) {
        break missingId;
      }

      id = R.id.rb_txt;
      RadioButton txt = rootView.findViewById(id);
      if (txt == null) {
        break missingId;
      }

      id = R.id.rb_word;
      RadioButton word = rootView.findViewById(id);
      if (word == null) {
        break missingId;
      }

      // The root view must itself be a RadioGroup; a layout whose root is some other ViewGroup
      // fails here with ClassCastException.
      return new DocumentTypeTabBinding((RadioGroup) rootView, all, excel, pdf, ppt, txt, word);
    }
    // Because the checks stop at the first failure, a layout missing both rb_ppt and rb_word
    // reports only rb_ppt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
