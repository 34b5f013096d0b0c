/*
 * Swaps the platform's password dots for a view of the text that keeps the real length but reads
 * as '*' at every index. MaskedText uses its source only for length(), so positions in the masked
 * text match those in the real text.
 */
package com.calvatix.sharebox.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Hides a password as a row of '*' (one per character) instead of the platform's dots.
 */
public class PasswordMaskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A new wrapper on each call. It reads the source's length live, so if the source is
        // mutable the mask follows edits.
        return new MaskedText(source);
    }

    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Subsequences stay masked: subSequence(1, 3) of "abcd" gives "**".
            return new MaskedText(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(length());
            for (int i = 0; i < length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
    }
}
