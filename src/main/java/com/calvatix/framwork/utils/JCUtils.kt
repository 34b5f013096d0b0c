/*
 * Static helpers, exposed to Java through @JvmStatic on the companion object. They parse numeric
 * strings with a fallback default, read the day of month from a millisecond timestamp, and measure
 * the default display. They also check whether a package is installed, test for an http or https
 * prefix and build an MD5 hex digest. The methods keep no state and do not depend on each other.
 * Failures are logged through JCLog and become a default value, 0, false or an empty string
 * instead of being thrown.
 */
package com.calvatix.framwork.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.calvatix.framwork.log.JCLog
import java.security.MessageDigest
import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern

class JCUtils {
    public companion object {

        val TAG: String = "JCUtils"

        /**
         * 将数字字符串转换为数字。带异常处理
         */
        @JvmStatic
        fun formatStringToInteger(value: String, defaultValue: Int): Int {
            JCLog.i(TAG, "formatStringToInteger() value = ${value}, defaultValue = ${defaultValue}")

            // Empty input skips parsing and returns the default directly.
            if (TextUtils.isEmpty(value)) {
                return defaultValue
            }

            var result: Int = defaultValue

            try {
                // Parsing as Double first lets decimal strings succeed: "12.7" truncates to 12 and
                // "-3.9" to -3, while values beyond the Int range saturate, so "1e10" gives
                // Int.MAX_VALUE.
                result = (value.toDouble()).toInt()
            } catch (e: NumberFormatException) {
                JCLog.e(TAG, "formatStringToInteger failed, [${value}]," + e)
            }

            return result
        }

        /**
         * 将数字字符串转换为数字。带异常处理
         */
        @JvmStatic
        fun formatStringToLong(value: String, defaultValue: Long): Long {
            JCLog.i(TAG, "formatStringToLong() value = ${value}, defaultValue = ${defaultValue}")

            if (TextUtils.isEmpty(value)) {
                return defaultValue
            }

            var result: Long = defaultValue

            try {
                // Unlike the integer variant, this parses directly, so a decimal such as "12.7"
                // throws and the default is returned.
                result = value.toLong()
            } catch (e: NumberFormatException) {
                JCLog.e(TAG, "formatStringToLong failed, [${value}]," + e)
            }

            return result
        }


        /**
         * 根据时间戳格式化时间，得到xx月该时间是几号
         */
        @JvmStatic
        fun formatTimeToDaysInMonth(time: Long): Int {

            // The calendar uses the device's default time zone, so the same timestamp can give a
            // different day (1 to 31) in different zones.
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(time)

            return calendar.get(Calendar.DAY_OF_MONTH)
        }


        /**
         * 获取屏幕高度
         */
        @JvmStatic
        fun getScreenHeight(context: Context?): Int {
            JCLog.i(TAG, "getScreenHeight() ")

            if (context == null) {
                JCLog.w(TAG, "getScreenHeight() failed,context is null.")
                return 0
            }

            // getMetrics fills this DisplayMetrics in place from the default display, and only its
            // pixel height is returned.
            val dm: DisplayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getMetrics(dm)

            return dm.heightPixels
        }

        /**
         * 获取屏幕宽度
         */
        @JvmStatic
        fun getScreenWidth(context: Context?): Int {
            JCLog.i(TAG, "getScreenWidth() ")

            if (context == null) {
                JCLog.w(TAG, "getScreenWidth() failed,context is null.")
                return 0
            }

            val dm: DisplayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getMetrics(dm)

            return dm.widthPixels
        }

        /**
         * 判断应用是否安装
         */
        @JvmStatic
        fun isAppInstalled(context: Context?, packageName: String): Boolean {
            JCLog.i(TAG, "isAppInstalled() packageName = " + packageName)

            if (context == null) {
                JCLog.w(TAG, "isAppInstalled() failed,context is null.")
                return false
            }

            try {
                // getPackageInfo throws when the package is not found, so the catch below, not the
                // null check, is the usual route to false.
                val packageInfo: PackageInfo? = context.getPackageManager().getPackageInfo(packageName, 0)
                if (packageInfo != null) {
                    return true
                } else {
                    return false
                }
            } catch (e: Exception) {
                JCLog.w(TAG, "isAppInstalled() failed, e = " + e)
            }

            return false
        }


        /**
         * 是否是网络路径
         */
        @JvmStatic
        fun isUrl(url: String?): Boolean {
            val regex: String = "^(http://|https://).*"
            JCLog.i(TAG, "isUrl 当前正则式：$regex")
            val p: Pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
            if (url == null) {
                return false
            }
            val m: Matcher = p.matcher(url)

            return m.matches()
        }


        /**
         * MD5加密
         */
        @JvmStatic
        fun md5(content: String): String? {
            // Empty input returns an empty string, the same value returned when hashing fails.
            if (TextUtils.isEmpty(content)) {
                return ""
            }

            try {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")

                // Kotlin's toByteArray encodes as UTF-8, so the digest depends on that encoding.
                digest.update(content.toByteArray())

                val digestByteArray: ByteArray = digest.digest()

                val hex: StringBuffer = StringBuffer("")
                var b: Byte
                var high: Int
                for (offset: Int in 0 .. (digestByteArray.size - 1)) {
                    b = digestByteArray[offset]

                    high = b.toInt()
                    // Bytes are signed, so adding 256 maps -128..-1 to 128..255; for example, byte
                    // -1 becomes 255 and is written as "ff".
                    if (high < 0) {
                        high += 256
                    }

                    // Padding values below 16 keeps every byte at two hex digits (10 gives "0a"),
                    // so the result is always 32 lowercase characters.
                    if (high < 16) {
                        hex.append("0")
                    }

                    hex.append(Integer.toHexString(high));
                }

                val result: String = hex.toString()
                return result

            } catch (e: Exception) {
                JCLog.e(TAG, "[${content}]  md5 failed, " + e)
                return ""
            }



        }

    }

}
