/*
 * Stores the last mobile number and pd string in a private SharedPreferences file reached through
 * the application instance, and reads them back with an empty-string default.
 */
package com.calvatix.framwork.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvatix.sharebox.Constants.MyApplication;

/**
 * 记住最近一次登录的账号（手机号和密码），登录页用来预填。
 */
public class AccountUtils {

    private static final String SP_NAME = "jc_account";
    private static final String KEY_MOBILE = "last_mobile";
    private static final String KEY_PD = "last_pd";

    private AccountUtils() {
    }

    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLast(String mobile, String pd) {
        // Both keys go in one edit, so they are saved together; apply writes asynchronously.
        sp().edit().putString(KEY_MOBILE, mobile).putString(KEY_PD, pd).apply();
    }

    public static String getLastMobile() {
        return sp().getString(KEY_MOBILE, "");
    }

    public static String getLastPd() {
        return sp().getString(KEY_PD, "");
    }
}
