/*
 * Static helpers for the bottom navigation bar. hasNavigationBar scans the window's decor view for
 * a child whose resource entry name is navigationBarBackground. getNavigationBarHeight combines
 * that check with the framework navigation_bar_height dimension. The deprecated helpers judge
 * visibility from brand-specific system settings keys or by comparing display sizes, and
 * setNavigationBarColor sets the bar colour on API 21 and later.
 */
package com.calvatix.sharebox.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.calvatix.framwork.log.JCLog;

/**
 * 底部虚拟按键栏(NavigationBar)工具类
 */

public class NavigationBarUtil {

    private final static String TAG = "NavigationBarUtil";

    /**
     * Entry name of the decor-view child the system adds behind the navigation bar;
     * hasNavigationBar matches children against it.
     */
    private static final String NAVIGATION_BAR_BACKGROUND = "navigationBarBackground";

    /**
     * 读NavigatorBar的高度
     */
    private static int readNavigationBarHeight(Context context){
        // Only checks that the framework bool resource id exists, not its value; when the id is
        // missing the height is 0.
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            //不同设备高度可能不一样
            int heightResourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(heightResourceId);
        }

        return 0;
    }

    /**
     * 获取导航设置的Key
     *
     * @return key
     */
   @Deprecated
   public static String getNavigationBarKey(){
       // The key depends on Build.BRAND: an empty brand and any unlisted brand get the same key as
       // the first group. Every comparison ignores case except the exact "HONOR" check.
       String brand = Build.BRAND;
       if (TextUtils.isEmpty(brand)){
           return "navigationbar_is_min";
       }

       String key = "";
       if (brand.equalsIgnoreCase("HUAWEI") || "HONOR".equals(brand)){
           key = "navigationbar_is_min";
       } else if (brand.equalsIgnoreCase("XIAOMI")){
           key = "force_fsg_nav_bar";
       } else if (brand.equalsIgnoreCase("VIVO")) {
           key = "navigation_gesture_on";
       } else if (brand.equalsIgnoreCase("OPPO")) {
           key = "hide_navigationbar_enable";
       } else if (brand.equalsIgnoreCase("samsung")){
           key = "navigationbar_hide_bar_enabled";
       } else if (brand.equalsIgnoreCase("Nokia")){
           // For that brand the key depends on the SDK: below API 28 (P) one key applies, from 28
           // on the other.
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
               key = "navigation_bar_can_hiden";
           } else {
               key = "swipe_up_to_switch_apps_enabled";
           }
       } else {
           key = "navigationbar_is_min";
       }

       return key;
   }


    /**
     * 获取NavigatorBar的高度
     */
    public static int getNavigationBarHeight(Activity context) {
        // Stays 0 unless the decor view shows a navigation bar background.
        int result = 0;

        boolean hasNavigator = hasNavigationBar(context);
        JCLog.d(TAG, "getNavigatorHeight hasNavigationBar=" + hasNavigator);

        if (hasNavigator){
           result = readNavigationBarHeight(context);
        }

        JCLog.d(TAG, "getNavigatorHeight NavigatorHeight=" + result);
        return result;
    }


    /**
     * 判断是否有NavigatorBar
     *
     * @return 是否有NavigatorBar
     */

    public static boolean hasNavigationBar(@NonNull Activity context) {
        ViewGroup rootView = ((ViewGroup) context.getWindow().getDecorView());
        if (rootView != null) {
            // Each direct child of the decor view is checked; the first one whose id resolves to
            // the background entry name returns true.
            for (int i = 0; i < rootView.getChildCount(); i++) {
                String viewPackageName = rootView.getChildAt(i).getContext().getPackageName();
                int id = rootView.getChildAt(i).getId();
                // Children without an id are skipped, since only a real id can be resolved to an
                // entry name.
                if(id != View.NO_ID){
                    String resName = context.getResources().getResourceEntryName(id);
                    if (NAVIGATION_BAR_BACKGROUND.equals(resName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

   
    /**
     * 通过判断窗体的尺寸大小来判断是否有NavigatorBar
     *
     * @param windowManager WindowManager
     */
    private static boolean hasNavigationBarFromMetrics(WindowManager windowManager){
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full physical size, while getMetrics leaves out system decor.
        // Example: real 1080x2340 against 1080x2214 gives a height difference of 126, so the
        // result is true.
        display.getRealMetrics(realDisplayMetrics);
        int realWidth = realDisplayMetrics.widthPixels;
        int realHeight = realDisplayMetrics.heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 是否隐藏了虚拟按键
     */
    @Deprecated
    public static boolean isNavigationBarHidden(Context context){
        // Stays false unless a settings read below succeeds with a non-zero value, or with 1 for
        // the swipe key.
        boolean ret = false;
        try {
            String brand = Build.BRAND;//手机厂商
            JCLog.d(TAG, "isNavBarHide brand=" + brand);
            // Two brands read the Secure table with the brand key, Nokia checks two fixed keys in
            // Secure and System, and all other brands read the Global table.
            if (!TextUtils.isEmpty(brand) && (brand.equalsIgnoreCase("VIVO") || brand.equalsIgnoreCase("OPPO"))){
                ret = Settings.Secure.getInt(context.getContentResolver(), getNavigationBarKey(), 0) != 0;
            } else if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Nokia")){
                // Either setting is enough to count the bar as hidden.
                if (Settings.Secure.getInt(context.getContentResolver(), "swipe_up_to_switch_apps_enabled", 0) == 1
                        || Settings.System.getInt(context.getContentResolver(), "navigation_bar_can_hiden", 0) != 0 ){
                    ret = true;
                }else{
                    ret = false;
                }
            }else {
                ret = Settings.Global.getInt(context.getContentResolver(), getNavigationBarKey(), 0) != 0;//0代表显示虚拟键,1代表隐藏
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }



    /**
     * 通过判断窗体的尺寸大小来判断NavigationBar是否显示
     */
    @Deprecated
    private static boolean isNavigationBarShown(Activity activity) {
        boolean show;
        // From API 17, only heights are compared, so a bar at the side in landscape leaves the
        // heights equal and reads as not shown. Example: getSize y 2214 against getRealSize y 2340
        // means shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            Point point1 = new Point();
            display.getSize(point);
            display.getRealSize(point1);
            JCLog.d(TAG, "isNavigationBarShow display.getSize=" + point + " | display.getRealSize=" + point1);
            show = point1.y != point.y;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Below API 17, a bar is assumed only when the device has neither a permanent menu key
            // nor a back key.
            show = !hasMenuKey && !hasBackKey;
        }
        return show;
    }


    /**
     * Set the navigation bar's color <br>
     *     API 21 以上才有用. 否则无效.
     */
    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // color is a colour resource id resolved with getColor, not an ARGB value.
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(color));
        }
    }

}
