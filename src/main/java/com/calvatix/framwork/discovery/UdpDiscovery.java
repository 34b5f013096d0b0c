/*
 * Finds services on the local Wi-Fi subnet. It sends a one-byte UDP probe holding JCHost.getEnv()
 * to hosts .1 through .253, then collects JSON replies until a receive times out. startDiscover
 * runs the scan on a new thread. Replies whose env matches are kept by boxCode in a concurrent
 * map. After each match, and when the scan ends by an exception (normally the receive timeout),
 * onServiceListChanged is posted to the main looper with that same map. If Wi-Fi is missing or
 * off, an empty map is posted at once.
 */
package com.calvatix.framwork.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UdpDiscovery extends JcDiscovery {

    private static final String                 TAG             = "Discovery.UdpDiscovery";
    private              int                    port;
    private              int                    env;
    private              int                    timeOut;
    private              Gson                   gson            = new Gson();
    private              Handler                handlerMainThread= new Handler(Looper.getMainLooper());


    public UdpDiscovery(Context context, int env, int port, OnServiceListChangedCallback callBack,int timeOut) {
        super(context, callBack);

        this.port = port;
        this.env = env;
        this.timeOut = timeOut;
    }

    /**
     * WifiInfo gives the first octet in the lowest byte, so the lowest byte is printed first; for
     * example 0x0101A8C0 becomes 192.168.1.1.
     */
    private String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }

    private void startDiscoverInner() {
        JCLog.d(TAG, "startDiscoverInner()");
        // The main-thread callbacks read this map while the scan thread keeps writing to it.
        Map<String, ServiceInfo> serviceMap = new ConcurrentHashMap<>();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            JCLog.e(TAG, "Error. WifiManager == null");
            handlerMainThread.post(() -> onServiceListChanged(serviceMap));
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            JCLog.e(TAG, "Error. Wifi not enabled.");
            handlerMainThread.post(() -> onServiceListChanged(serviceMap));
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        ip = ip & 0x00ffffff;

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] dataReq = new byte[1];
            dataReq[0] = (byte) JCHost.getEnv();
            // 65536 bytes holds any UDP payload, so no reply is cut short.
            byte[] dataRes = new byte[65536];

            InetAddress remote;
            DatagramPacket req;

            for(int i = 1 ;i < 254;i++){
                remote =InetAddress.getByName(intToIp(i<<24|ip));
                req = new DatagramPacket(dataReq, dataReq.length, remote, port);
                try {
                    // A failed send to one host is logged and the loop goes on to the next host.
                    socket.send(req);
                } catch (Exception e) {
                    JCLog.e(TAG, "send to " + remote + " failed: " + e);
                }
            }
            DatagramPacket res;
            // The loop only ends through an exception, normally SocketTimeoutException. The
            // timeout counts per receive, so each reply restarts the wait.
            while (true) {

                // A timeOut of 0 means an unbounded wait, so the scan would never finish on its
                // own.
                socket.setSoTimeout(timeOut);
                res = new DatagramPacket(dataRes, dataRes.length);
                socket.receive(res);
                // A reply that fails to parse is printed and skipped; receiving continues.
                try {
                    String replyJson = new String(res.getData(), 0, res.getLength());
                    HashMap map = gson.fromJson(replyJson, HashMap.class);
                    ServiceInfo serviceInfo = new ServiceInfo(map);
                    serviceInfo.setHost(res.getAddress());
                    // The filter uses the env given to the constructor, while the probe sends
                    // JCHost.getEnv().
                    if(serviceInfo.env==env) {
                        // A second reply with the same boxCode replaces the first, so a box is
                        // listed once.
                        serviceMap.put(serviceInfo.boxCode, serviceInfo);

                        // 更新显示
                        handlerMainThread.post(()->onServiceListChanged(serviceMap));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handlerMainThread.post(()->onServiceListChanged(serviceMap));
        }finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    @Override
    public void startDiscover() {
        // Each call starts its own thread, socket and map.
        new Thread(()->{
            startDiscoverInner();
        }).start();
    }
}
