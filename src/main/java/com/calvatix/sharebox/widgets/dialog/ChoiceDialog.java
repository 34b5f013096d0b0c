/*
 * Builds a titleless dialog with three radio choices and cancel/delete buttons. The first choice
 * is checked at construction, so getSelectedIndex returns 1 unless the user picks another. Callers
 * set both button listeners and show the dialog. In the delete listener they read getSelectedIndex
 * to choose the scope, then dismiss.
 */
package com.calvatix.sharebox.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.ChoicesDialogBinding;

/**
 * Delete choice for a selection holding files both on the phone and in the box: 1 deletes both,
 * 2 only the phone's copies, 3 only the box's. The first choice is preselected.
 */
public class ChoiceDialog {

    private final Dialog dialog;
    private final ChoicesDialogBinding binding;

    public ChoiceDialog(Context context) {
        dialog = new Dialog(context, R.style.Theme_DialogError);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ChoicesDialogBinding.inflate(LayoutInflater.from(context));
        binding.titleText.setText("删除文件");
        binding.contentText.setText("所选文件在手机和盒子中都有，请选择删除范围");
        binding.radioButton1.setText("同时删除手机和盒子中的文件");
        binding.radioButton2.setText("仅删除手机中的文件");
        binding.radioButton3.setText("仅删除盒子中的文件");
        binding.leftButton.setText("取消");
        binding.rightButton.setText("删除");
        // Checking the first option here means a tap on delete without touching the choices still
        // yields 1.
        binding.choicesGroup.check(binding.radioButton1.getId());
        dialog.setContentView(binding.getRoot());
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        binding.leftButton.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        binding.rightButton.setOnClickListener(listener);
    }

    /** 1, 2 or 3 for the checked choice; 0 when none is checked. */
    public int getSelectedIndex() {
        // Maps the checked id back to a choice by comparing it with each button's id. When nothing
        // is checked, RadioGroup reports -1, which matches none of them and falls through to 0.
        int checked = binding.choicesGroup.getCheckedRadioButtonId();
        if (checked == binding.radioButton1.getId()) {
            return 1;
        } else if (checked == binding.radioButton2.getId()) {
            return 2;
        } else if (checked == binding.radioButton3.getId()) {
            return 3;
        }
        return 0;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Guarded like this, repeated dismiss calls are harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
