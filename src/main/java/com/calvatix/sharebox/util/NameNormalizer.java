package com.calvatix.sharebox.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Names brought to one comparable form: Chinese characters become their pinyin in plain ASCII
 * letters ("张三" gives "zhang san"), so names sort and group by initial letter together with
 * Latin ones. Other text is kept as it is.
 */
public class NameNormalizer {

    private static Transliterator transliterator;

    private NameNormalizer() {
    }

    public static String normalize(String name) {
        if (name == null || name.isEmpty()) {
            return name == null ? "" : name;
        }
        if (!hasHan(name) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return name;
        }
        return getTransliterator().transliterate(name);
    }

    private static boolean hasHan(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }
}
