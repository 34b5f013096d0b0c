package com.calvatix.sharebox.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvatix.sharebox.util.TextContentUtil;

/**
 * Text fields for names and comments: non-printable and control characters (emoji halves,
 * invalid XML chars) are kept out, on top of the field's own filters.
 */
public class InputHelper {

    private InputHelper() {
    }

    public static void setup(EditText editText) {
        TextContentUtil.addNonPrintableAndControlFilters(editText);
    }

    public static void setupInput(EditText editText) {
        setup(editText);
    }

    public static void setupEditText(EditText editText) {
        setup(editText);
    }

    /** Focuses the field and opens the soft keyboard on it. */
    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
