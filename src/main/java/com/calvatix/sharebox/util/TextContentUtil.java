/*
 * InputFilters that drop unwanted characters as text is typed or pasted into edit fields, plus a
 * string helper that keeps the same allowed set of ASCII letters, digits and the common CJK
 * ideograph range. Three private factories build filters: one for invalid XML characters, one for
 * characters outside the letter and number categories, and one for characters outside the allowed
 * set. Each filter rebuilds the inserted range from only the characters it keeps. The add methods
 * append a new filter after the view's existing ones, while setLettersAndDigitsOnly replaces them
 * all.
 */
package com.calvatix.sharebox.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextContentUtil {
    private static final String TAG = "TextContentUtil";

    //允许a-z,A-Z,0-9,中文
    public static final String ILLEGAL_CHARS_REGEX = "[^a-zA-Z0-9\u4e00-\u9fa5]";

    /**
     * Compiled once and shared by every illegal-char filter; each character test creates its own
     * Matcher.
     */
    private static Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile(ILLEGAL_CHARS_REGEX);

    private static InputFilter createControlCharFilter() {
        InputFilter controlCharFilter = new InputFilter() {
            // Returns the replacement for source[start, end), which is the same characters minus
            // those that isInvalidXmlChar flags. An empty result means nothing from this insertion
            // is added.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();

                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isInvalidXmlChar(codePoint)) {
                        buffer.append(codePoint);
                    } else {
                        continue;
                    }
                }
                // Spans from the source range are copied onto the rebuilt text at offset 0 when no
                // char was removed, so styled input keeps its spans.
                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    return sp;
                } else {
                    return buffer;
                }
            }
        };

        return controlCharFilter;
    }

    private static InputFilter createNonPrintableFilter() {
        InputFilter nonPrintableCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();

                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isNonPrintableChar(codePoint)) {
                        buffer.append(codePoint);
                    } else {
                        continue;
                    }
                }
                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    return sp;
                } else {
                    return buffer;
                }
            }
        };

        return nonPrintableCharFilter;
    }

    private static InputFilter createIllegalCharFilter() {
        InputFilter illegalCharFilter = new InputFilter() {
            // Each character is tested alone: the regex strips it to an empty string when it lies
            // outside the allowed set, so "a-1" becomes "a1". Characters outside the BMP arrive as
            // two surrogate halves, and both halves are dropped.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();

                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    String val = String.valueOf(codePoint);

                    Matcher regMatcher = ILLEGAL_CHARS_PATTERN.matcher(val);
                    val = regMatcher.replaceAll("").trim();
                    buffer.append(val);
                }
                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    return sp;
                } else {
                    return buffer;
                }
            }
        };

        return illegalCharFilter;
    }

    /**
     * Categories above LETTER_NUMBER are rejected, so only letters, marks, decimal digits and
     * letter numbers pass. 'A' and 'é' stay, while spaces, punctuation, symbols, control
     * characters and OTHER_NUMBER characters such as '²' go. UNASSIGNED has type 0 and passes.
     */
    private static boolean isNonPrintableChar(char c) {
        int type = Character.getType(c);
        if (type > Character.LETTER_NUMBER) {
            return true;
        }

        return false;
    }

    /**
     * True for characters outside the ranges XML allows. For example, 0x01 and 0x1F are flagged,
     * but tab, newline and carriage return are not. Surrogate halves (0xD800 to 0xDFFF) are also
     * flagged, so emoji typed into a field with this filter are removed.
     */
    private static boolean isInvalidXmlChar(char ch) {
        return
                ch != 0x00 && ch != 0x09 && ch != 0x0A && ch != 0x0D
                        && (ch < 0x20 || ch > 0xd7ff)
                        && (ch < 0xe000 || ch > 0xfffd)
                        && (ch < 0x10000 || ch > 0x10ffff);

    }

    @Deprecated
    public static void addControlCharFilter(EditText editText) {
        InputFilter controlCharFilter = createControlCharFilter();
        // The view's existing filters are kept, and the new one runs after them; calling this
        // again appends another copy.
        InputFilter[] oldInputFilters = editText.getFilters();
        ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();

        Collections.addAll(inputFilters, oldInputFilters);
        inputFilters.add(controlCharFilter);

        InputFilter[] newInputFilters = new InputFilter[inputFilters.size()];
        inputFilters.toArray(newInputFilters);
        editText.setFilters(newInputFilters);
    }

    @Deprecated
    public static void addNonPrintableAndControlFilters(EditText editText) {
        // Filters run in array order, so the non-printable filter sees the text first and the
        // control filter receives its output.
        InputFilter nonPrintableFilter = createNonPrintableFilter();
        InputFilter controlCharFilter = createControlCharFilter();
        InputFilter[] oldInputFilters = editText.getFilters();
        ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();

        Collections.addAll(inputFilters, oldInputFilters);
        inputFilters.add(nonPrintableFilter);
        inputFilters.add(controlCharFilter);

        InputFilter[] newInputFilters = new InputFilter[inputFilters.size()];
        inputFilters.toArray(newInputFilters);
        editText.setFilters(newInputFilters);
    }

    @Deprecated
    public static void addNonPrintableFilter(EditText editText) {
        InputFilter nonPrintableFilter = createNonPrintableFilter();
        InputFilter[] oldInputFilters = editText.getFilters();
        ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();

        Collections.addAll(inputFilters, oldInputFilters);
        inputFilters.add(nonPrintableFilter);

        InputFilter[] newInputFilters = new InputFilter[inputFilters.size()];
        inputFilters.toArray(newInputFilters);
        editText.setFilters(newInputFilters);
    }

    public static void addIllegalCharFilter(EditText editText) {
        // Appended after any existing filters, such as a length limit, which therefore act on the
        // input before illegal characters are stripped.
        InputFilter illegalCharFilter = createIllegalCharFilter();
        InputFilter[] oldInputFilters = editText.getFilters();
        ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();

        Collections.addAll(inputFilters, oldInputFilters);
        inputFilters.add(illegalCharFilter);

        InputFilter[] newInputFilters = new InputFilter[inputFilters.size()];
        inputFilters.toArray(newInputFilters);
        editText.setFilters(newInputFilters);
    }

    public static void setLettersAndDigitsOnly(TextView textView) {

        // Rejects the whole insertion when any character is not a letter or digit in any script,
        // and returns null to accept it unchanged. Typing "a" passes, but pasting "ab c" inserts
        // nothing.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Replaces every filter already on the view, including any length limit.
        textView.setFilters(new InputFilter[]{filter});
    }

    public static String stripIllegalChars(String str) throws PatternSyntaxException {
        // A new Pattern is compiled on each call, and null or empty input returns an empty string.
        // For example, "a-b 中!" gives "ab中".
        StringBuilder builder = new StringBuilder();
        Pattern pattern = Pattern.compile(ILLEGAL_CHARS_REGEX);

        if(TextUtils.isEmpty(str)) {
            return builder.toString();
        }

        char ch[] = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            String val = "" ;
            char temp = ch[i];
            val += temp;

            Matcher regMatcher = pattern.matcher(val);
            val = regMatcher.replaceAll("").trim();
            builder.append(val);
        }

        return builder.toString();
    }
}
