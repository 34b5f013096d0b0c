/*
 * Supplies a persistent device ID and an encoded session descriptor through one lazily created
 * shared instance. getID first returns the in-memory value, then tries the private preferences
 * file, and only when both are empty generates an ID from ANDROID_ID or random bits and saves it.
 * getSessionDevice builds a JSON map from that ID, fixed client and v values, channel, model and
 * Bluetooth adapter name, Base64-encodes it and caches the result for the life of the instance.
 */
package com.calvatix.framwork;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class JCDeviceManager {

    private static final String KEY_DEVICEID = "deviceId";

    private static final String SHARED_PREFERENCE_NAME = "systemconfig";

    private static final String TAG = "JCDeviceManager";

    private static JCDeviceManager mInstance;

    private String mDeviceId = "";

    private String mSessionDevice = "";

    public static JCDeviceManager getInstance(){
        if(mInstance == null){
            mInstance = new JCDeviceManager();
        }
        return mInstance;
    }

    private JCDeviceManager(){
        init();
    }

    /**
     * Opens the preferences file and applies an empty edit; no key is written here.
     */
    private void init(){
        MyApplication.getInstance().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .apply();
    }

    private String genSessionDevice() {
        Map<String, String> map = new HashMap<>();
        map.put("did", getID());
        map.put("client", "jcandroid");
        map.put("v", "3.4.06");
        map.put("c", MyApplication.getInstance().getChannel());
        map.put("m", Build.MODEL);
        String adapterName = "";
        try {
            // Any failure here, such as getDefaultAdapter returning null on a device without
            // Bluetooth, leaves the name empty instead of aborting the descriptor.
            adapterName = BluetoothAdapter.getDefaultAdapter().getName();
        }catch(Exception ex){

        }
        map.put("h", adapterName);

        JCLog.i(TAG, "genSessionDevice()  map = " + new Gson().toJson(map));
        // NO_WRAP keeps the encoded descriptor on a single line with no line breaks.
        String base64Content = Base64.encodeToString(new Gson().toJson(map).getBytes(), Base64.NO_WRAP);
        JCLog.i(TAG, "genSessionDevice()  map = " + base64Content);
        return base64Content;
    }

    //生成ID
    private synchronized String generateID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A random ID replaces ANDROID_ID when it is null, equals the one rejected constant, or
        // has fewer than 15 characters.
        if (null == id || id.equals("9774d56d682e549c") || id.length() < 15) {
            SecureRandom random = new SecureRandom();
            // BigInteger(64, random) lies in 0 to 2^64-1, and toString(16) drops leading zeros, so
            // the hex ID can be shorter than 16 digits; for example, 255 gives "ff".
            id = new BigInteger(64, random).toString(16);
        }
        Log.i(TAG, "generateID() id = " + id);
        return id;
    }

    private String get(Context context, String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        String value = defValue;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // A non-string value stored under the key throws ClassCastException; it is logged and
            // defValue is returned.
            value = sp.getString(key, defValue);
        } catch (ClassCastException e) {
            JCLog.e(TAG, "getString- key = " + key + ", failed " + e.toString());
        }
        return value;
    }

    private void save(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public String getID() {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        // A null default makes a missing key yield null, which the following isEmpty check treats
        // like an empty string.
        mDeviceId = get(MyApplication.getInstance(), KEY_DEVICEID, null);
        if(TextUtils.isEmpty(mDeviceId)){
            mDeviceId = generateID(MyApplication.getInstance());
            // apply writes asynchronously, but mDeviceId already holds the value, so later calls
            // in this process do not depend on the disk write finishing.
            save(MyApplication.getInstance(), KEY_DEVICEID, mDeviceId);
        }
        return mDeviceId;
    }

    public String getSessionDevice(){
        if(!TextUtils.isEmpty(mSessionDevice)){
            return mSessionDevice;
        }
        // Assigns and returns in one step; genSessionDevice calls getID, so the device ID is
        // settled before the descriptor is built.
        return mSessionDevice = genSessionDevice();
    }
}
