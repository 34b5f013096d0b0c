/*
 * Defines the key showType and the integer values declared for it: 1, 2, 3, 11 and 12.
 */
package com.calvatix.sharebox.Constants;

public class ShowTypes {
    public static final String SHOW_TYPE_KEY = "showType";

    public static final int SHOW_TYPE_1 = 1;
    public static final int SHOW_TYPE_2 = 2;
    public static final int SHOW_TYPE_3 = 3;
    public static final int SHOW_TYPE_11 = 11;
    public static final int SHOW_TYPE_12 = 12;
}
