/*
 * Checks NameNormalizer and PhoneUtils.normalizePhone. A Chinese name must start with its pinyin
 * initial, a Latin name passes through and null gives an empty string. Phone numbers lose spaces,
 * dashes and a +86 or 0086 prefix.
 */
package com.calvatix.sharebox.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NameAndPhoneNormalizeTest {

    @Test
    public void chineseNamesSortByPinyinInitial() {
        assertEquals("Z", NameNormalizer.normalize("张三").substring(0, 1).toUpperCase());
        assertEquals("Alice", NameNormalizer.normalize("Alice"));
        assertEquals("", NameNormalizer.normalize(null));
    }

    @Test
    public void addressBookNumbersLoseSeparatorsAndCountryCode() {
        assertEquals("13812345678", PhoneUtils.normalizePhone("+86 138-1234-5678"));
        assertEquals("13812345678", PhoneUtils.normalizePhone("0086 13812345678"));
        assertEquals("13812345678", PhoneUtils.normalizePhone("138 1234 5678"));
    }
}
