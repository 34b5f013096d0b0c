/*
 * Maps Wi-Fi state broadcasts to the four listener codes. The receiver is registered in the
 * constructor, so watching starts as soon as the object exists and lasts until release(). Because
 * this action is a sticky broadcast, the current state can arrive right after registration.
 */
package com.calvatix.sharebox.pages.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Watches the phone's Wi-Fi switch while a box is given its network and tells the listener
 * (0 turning on, 1 on, 2 turning off, 3 off). release() stops watching.
 */
public class BluetoothWsHelper {

    private final Context context;
    private final BoxSnListener listener;
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A missing extra reads as the unknown state, which falls to the default branch and is
            // ignored, as is any other state.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLING:
                    listener.wifiSwitchState(0);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    listener.wifiSwitchState(1);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    listener.wifiSwitchState(2);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    listener.wifiSwitchState(3);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean registered;

    public BluetoothWsHelper(Context context, BoxSnListener listener) {
        this.context = context;
        this.listener = listener;
        // Registered on the given context; release() must be called before that context ends.
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        registered = true;
    }

    public void release() {
        // The flag makes release safe to call twice, since a second unregisterReceiver would throw
        // IllegalArgumentException.
        if (registered) {
            registered = false;
            context.unregisterReceiver(wifiReceiver);
        }
    }
}
