package com.calvatix.sharebox.util;

/**
 * Phone numbers from the address book brought to the form the account uses: digits only, without
 * the +86 / 0086 country prefix ("+86 138-1234-5678" gives "13812345678").
 */
public class PhoneUtils {

    private PhoneUtils() {
    }

    public static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
