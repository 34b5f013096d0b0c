/*
 * Sends remote-control input to the box as JSON over UDP, to the host set by setAddress on port
 * 4000. Key codes go through sendKey; touch events are flattened by eventToJson and go through
 * sendMotionEvent. One instance holds the sending socket: setAddress closes it and drops the
 * instance, so the next getInstance opens a new one. isNotSameNetToBox reports whether the phone
 * has no network, is not connected to the box (AliceManager state other than 2), or is not on the
 * box's network. Exceptions thrown while building or sending a packet are caught and logged.
 */
package com.calvatix.sharebox.controller;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:UDP数据传输
 */
public class RemoteControlManager {

    private static final String TAG = "RemoteControllerUtil";

    private static RemoteControlManager instance = null;

    private static final int port = 4000;

    /**
     * Static, so it survives setAddress resetting the instance; every packet from any instance
     * goes here.
     */
    private static InetAddress host;

    private DatagramSocket socket = null; // 发送udp

    private RemoteControlManager() {
        try {
            // A null address creates an unbound socket, which DatagramSocket.send binds to an
            // ephemeral local port on first use. If creation fails, socket stays null and later
            // sends fail inside their try blocks, which only log.
            socket = new DatagramSocket(null); // 用来发送数据
        } catch (SocketException e) {
            JCLog.e(TAG, "RemoteControllerUtil() " + e.getMessage());
        }
    }

    public static RemoteControlManager getInstance() {
        if (instance == null) {
            synchronized (RemoteControlManager.class) {
                instance = new RemoteControlManager();
            }
        }
        return instance;
    }

    /**
     * Decides by the box's last connection type. "wlan" counts as the same network outright.
     * "http" compares the phone's local IP with the box's last local IP through
     * DeviceUtil2.isSameSubnet. Any other type, or no current box code or entity, gives false.
     */
    private boolean isSameNetWithBox() {
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.i(TAG, "TEST_NET:getIsSameNetWithBox() CurrBoxCode=" + boxCode);
        if (TextUtils.isEmpty(boxCode)) return false;

        UserBoxEntity boxEntity = JCBoxManager.getInstance().findCurrConn();
        JCLog.i(TAG, "TEST_NET:getIsSameNetWithBox() CurrConn=" + boxEntity);
        if (boxEntity == null) return false;

        JCLog.i(TAG, "TEST_NET:getIsSameNetWithBox() LastConnType=" + boxEntity.getLastConnType());

        if ("wlan".equals(boxEntity.getLastConnType())) return true;

        if ("http".equals(boxEntity.getLastConnType())) {
            String ip = boxEntity.getLastConnLocalIp();
            String localIp = DeviceUtil.getLocalIpAddress();
            return DeviceUtil2.isSameSubnet(localIp, ip);
        }

        return false;
    }

    /**
     * 把MotionEvent对象转换为JSONObject
     *
     * @param event
     * @return
     */
    public static JSONObject eventToJson(MotionEvent event) {
        // Pointer fields are numbered by pointer index: for example, a two-finger event gives Id0,
        // X0, Y0, ToolType0 and Id1, X1, Y1, ToolType1. Coordinates are the raw event values, sent
        // together with this device's screen width and height.
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("DisplayWidth", DeviceUtil2.getScreenWidth()); // 展示屏宽度
            eventJSON.put("DisplayHeight", DeviceUtil2.getScreenHeight());// 展示屏高度
            eventJSON.put("PointerCount", event.getPointerCount());
            eventJSON.put("MetaState", event.getMetaState());
            eventJSON.put("DownTime", event.getDownTime());
            eventJSON.put("EventTime", event.getEventTime());
            for (int i = 0; i < event.getPointerCount(); i++) {
                eventJSON.put("Id" + i, event.getPointerId(i));
                eventJSON.put("X" + i, event.getX(i));
                eventJSON.put("Y" + i, event.getY(i));
                eventJSON.put("ToolType" + i, event.getToolType(i));
            }
            eventJSON.put("XPrecision", event.getXPrecision());
            eventJSON.put("YPrecision", event.getYPrecision());
            // With two or more pointers, the masked action drops the pointer-index bits. For
            // example, ACTION_POINTER_DOWN for index 1 has getAction() 261 (5 | 1 << 8) but a
            // masked value of 5. A single pointer sends getAction() as is.
            eventJSON.put("Action", event.getPointerCount() >= 2 ? event.getActionMasked() : event.getAction());
            eventJSON.put("ButtonState", event.getButtonState());

            eventJSON.put("Flags", event.getFlags());
            eventJSON.put("EdgeFlags", event.getEdgeFlags());
            eventJSON.put("DeviceId", event.getDeviceId());
            eventJSON.put("Source", event.getSource());
        } catch (JSONException e) {
            JCLog.e(TAG, "getJSONObjectFromEvent():" + e.getMessage());
        }
        return eventJSON;
    }

    /**
     * Closes the old socket and clears the instance, so getInstance builds a new socket. Code
     * still holding the old instance keeps a closed socket, and its sends only log errors.
     */
    public static void setAddress(InetAddress address) {
        JCLog.i(TAG, "setAddress address=" + address);

        host = address; // 服务端地址
        if (instance != null && instance.socket != null) {
            instance.socket.close();
        }
        instance = null;// 下次获取时重新创建
    }

    /**
     * True if any one check fails. For example, network up and state 2 but an "http" box on
     * another subnet gives true. isSameNetWithBox always runs first.
     */
    public boolean isNotSameNetToBox() {
        boolean isSameNetWithBox = isSameNetWithBox();
        int state = AliceManager.getState();
        boolean isBoxConnected = 2 == state;
        boolean isNetWorkAvailable = DeviceUtil2.isNetworkConnected();
        JCLog.i(TAG, "TEST_NET:isNotSameNetToBox isNetWorkAvailable=" + isNetWorkAvailable + " | isBoxConnected=" + isBoxConnected + " | isSameNetWithBox=" + isSameNetWithBox);
        if (!isNetWorkAvailable || !isBoxConnected || !isSameNetWithBox) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送按键
     *
     * @param keyCode
     */
    public void sendKey(int keyCode) {
        // The packet body is {"type":"KeycodeV1","boxCode":...,"data":{"keycode":n}}. data is
        // attached to root before its keycode is set, which works because root holds that same
        // JSONObject. Any exception is logged and the key is dropped.
        try {
            JSONObject root = new JSONObject();
            root.put("type", "KeycodeV1");
            root.put("boxCode", JCBoxManager.getInstance().findCurrConnBoxCode());
            JCLog.i(TAG, "=UDP=" + "sendKey" + "=" + "boxCode" + "=" + JCBoxManager.getInstance().findCurrConnBoxCode() + " " + "==mHost" + "=" + host + " " + "==mPort" + "=" + port + " " + "keycode" + "=" + keyCode);
            JSONObject data = new JSONObject();
            root.put("data", data);
            data.put("keycode", keyCode);
            JCLog.i(TAG, "=UDP=" + "sendKey" + "=" + "root" + "=" + root.toString());
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = root.toString().getBytes();
            DatagramPacket packet = new DatagramPacket(bytes, 0, bytes.length, host, port);
            socket.send(packet);
        } catch (Exception e) {
            JCLog.e(TAG, "sendKey() keyCode=" + keyCode + "|" + e.getMessage());
        }
    }

    /**
     * 发送MotionEvent
     *
     * @param jsonObject
     */
    public void sendMotionEvent(JSONObject jsonObject) {
        // Wraps the given object, such as the output of eventToJson, as data.events in a
        // MotionEventV1 message, sent the same way as sendKey. This log call runs before the try,
        // so a null jsonObject throws to the caller.
        JCLog.i(TAG, "=UDP=" + "sendKey" + "=" + "jsonObject" + "=" + jsonObject.toString());
        try {
            JSONObject root = new JSONObject();
            root.put("type", "MotionEventV1");
            root.put("boxCode", JCBoxManager.getInstance().findCurrConnBoxCode());
            JCLog.i(TAG, "=UDP=" + "sendKey" + "=" + "boxCode" + "=" + JCBoxManager.getInstance().findCurrConnBoxCode() + " " + "==mHost" + "=" + host + " " + "==mPort" + "=" + port);
            JSONObject data = new JSONObject();
            root.put("data", data);
            data.put("events", jsonObject);
            JCLog.i(TAG, "=UDP=" + "sendKey" + "=" + "root" + "=" + root.toString());
            byte[] bytes = root.toString().getBytes();
            DatagramPacket packet = new DatagramPacket(bytes, 0, bytes.length, host, port);
            socket.send(packet);
            JCLog.i("=UDP=" + "sendKey" + "=" + "bytes" + "=", new String(bytes));
        } catch (Exception e) {
            JCLog.e(TAG, "sendKey() jsonObject=" + jsonObject + "|" + e.getMessage());
        }
    }

}
