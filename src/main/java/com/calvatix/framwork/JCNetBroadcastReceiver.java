/*
 * Listens for connectivity-change broadcasts and hands the NetworkInfo extra to an optional
 * listener, set through the constructor or setListener.
 */
package com.calvatix.framwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvatix.framwork.log.JCLog;

public class JCNetBroadcastReceiver extends BroadcastReceiver {

    public NetChangeListener listener;

    public JCNetBroadcastReceiver(NetChangeListener netChangeListener) {
        this.listener = netChangeListener;
    }
    /**
     * This form leaves listener null, so broadcasts are ignored until setListener is called.
     */
    public JCNetBroadcastReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        JCLog.i("NetBroadcastReceiver", "NetBroadcastReceiver changed");
        String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo extraInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (listener != null) {
                // The NetworkInfo extra is passed on as received, without a null check.
                listener.onChangeListener(extraInfo);
            }
        }
    }

    public void setListener(NetChangeListener listener) {
        this.listener = listener;
    }

    public interface NetChangeListener {
        void onChangeListener(NetworkInfo status);
    }
}
