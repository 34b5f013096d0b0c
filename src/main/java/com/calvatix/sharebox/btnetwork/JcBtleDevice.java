/*
 * Wraps a BluetoothDevice with box details (sn, code, name, admin and network flags) fetched over
 * BLE through JcBluetoothClient, and lets it travel between components as a Parcelable.
 * requestInfo registers a StateListener and, if no request is in flight, sends getSimpleInfo with
 * this object as the callback. onResponse fills the fields and fires onStateChanged; onComplete
 * fires onInfoUpdated and returns state to idle. Listener lists are guarded by the instance lock.
 * discoverAdmin sends a separate discover request whose result goes straight to the given
 * DiscoverListener.
 */
package com.calvatix.sharebox.btnetwork;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.udpbean.BloothUDPEntity;
import com.calvatix.sharebox.entity.udpbean.UDPEntity;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JcBtleDevice implements Parcelable, JcBluetoothClient.RequestCallback {
    public static final int STATE_IDLE = 100;
    public static final int STATE_REQUESTING = 101;

    public static final String KEY_BTLE_DEVICE = "btleDevice";
    public static final String KEY_BOX_CODE = "boxCode";
    public static final String KEY_BOX_NAME = "boxName";
    public static final String KEY_HAS_ADMIN = "hasAdmin";

    public static final Parcelable.Creator<JcBtleDevice> CREATOR = new Parcelable.Creator<JcBtleDevice>() {
        public JcBtleDevice createFromParcel(Parcel source) {
            return new JcBtleDevice(source);
        }

        public JcBtleDevice[] newArray(int size) {
            return new JcBtleDevice[size];
        }
    };
    /**
     * Parceled along with the box info, but not copied by copyInfoFrom.
     */
    public int extraFlags = 0;
    public String boxSn; // 盒子sn
    public String boxCode; // 盒子编码
    public String boxName; // 盒子名称
    public int hasAdmin; // 是否有管理员
    public int hasNetwork; // 是否联网
    /**
     * Holds STATE_REQUESTING while a getSimpleInfo request is outstanding; in this class only
     * onComplete sets it back to idle.
     */
    public int state = STATE_IDLE;
    public long requestTime = 0L; // 请求时间
    public long lastUpdateTime; // 最后一次更新时间
    public long lastDiscoverTime = 0L; // 最后一次扫描时间
    public List<StateListener> stateListeners = new ArrayList<>();
    public List<DiscoverListener> discoverListeners = new ArrayList<>();
    private BluetoothDevice bluetoothDevice;

    public JcBtleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Reads in the exact order writeToParcel writes. hasNetwork, state, timestamps and listeners
     * are not parceled and come back with their default values.
     */
    protected JcBtleDevice(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.boxName = in.readString();
        this.boxCode = in.readString();
        this.boxSn = in.readString();
        this.hasAdmin = in.readInt();
        this.extraFlags = in.readInt();
    }

    @Override
    public void onComplete() {
        // Every listener registered so far hears onInfoUpdated, including ones that joined while
        // the request was pending.
        synchronized (JcBtleDevice.this) {
            for (StateListener l : stateListeners) {
                l.onInfoUpdated(JcBtleDevice.this);
            }
        }
        state = STATE_IDLE;
    }

    @Override
    public void onResponse(String data) {
        final JSONObject ret = JsonUtils.parseFromString(data);
        final JSONObject dataJson = ret.optJSONObject("data");

        // 返回中没有 data 时，不更新信息和最后更新时间
        if (dataJson != null) {
            // optString and optInt return an empty string and 0 for missing keys, so a reply that
            // lacks a field overwrites the earlier value.
            boxSn = dataJson.optString("boxSn");
            boxCode = dataJson.optString("boxCode");
            boxName = dataJson.optString("boxName");
            hasNetwork = dataJson.optInt("hasNetwork");
            hasAdmin = dataJson.optInt("hasAdmin");
            synchronized (JcBtleDevice.this) {
                // This timestamp drives the 4-second shortcut in requestInfo.
                lastUpdateTime = System.currentTimeMillis();

                for (StateListener l : stateListeners) {
                    l.onStateChanged(JcBtleDevice.this);
                }
            }
        }
    }

    public void touchDiscoverTime() {
        lastDiscoverTime = System.currentTimeMillis();
    }

    /**
     * Copies only the five info fields; copying from itself is skipped.
     */
    public void copyInfoFrom(JcBtleDevice dev) {
        if (this == dev) {
            return;
        }
        this.boxName = dev.boxName;
        this.boxSn = dev.boxSn;
        this.boxCode = dev.boxCode;
        this.hasAdmin = dev.hasAdmin;
        this.hasNetwork = dev.hasNetwork;
    }

    /**
     * Uses the BluetoothDevice's own string form, the same value toString returns below.
     */
    public String getAddress() {
        return bluetoothDevice.toString();
    }

    public String getBoxCode() {
        return this.boxCode;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getHasAdmin() {
        return this.hasAdmin;
    }

    /**
     * Falls back to the serial number when the name is null or empty.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(boxName) ? boxSn : boxName;
    }

    public void discoverAdmin(DiscoverListener listener) {
        synchronized (JcBtleDevice.this) {
            // Replies arrive on this anonymous callback, not on this object's, so discover results
            // never touch stateListeners or state. Errors, timeouts and completion are ignored
            // here.
            JcBluetoothClient.getInstance().sendRequestAsync(JcBtleDevice.this, "jcbox://manager/v1/admin/discover", null, 20000L, new JcBluetoothClient.RequestCallback() {
                @Override
                public void onResponse(String response) {
                    JCLog.i("requestDiscoverResult", "data" + response);
                    BloothUDPEntity data = new Gson().fromJson(response, BloothUDPEntity.class);
                    if (data != null && data.data != null) {
                        // name 格式: boxCode|boxSn
                        String[] names = data.data.getName() == null ? new String[0] : data.data.getName().split("\\|");
                        // For example, name "A12|SN9" sets boxCode A12 and boxSn SN9, while "A12"
                        // alone sets only boxCode and leaves boxSn as Gson parsed it.
                        if (names.length > 0 && !TextUtils.isEmpty(names[0])) {
                            data.data.setBoxCode(names[0]);
                        }
                        if (names.length > 1 && !TextUtils.isEmpty(names[1])) {
                            data.data.setBoxSn(names[1]);
                        }
                        listener.onDiscovered(data.data);
                    }
                }

                @Override
                public void onError(int errorCode, String errorInfo) {

                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onComplete() {

                }
            });
        }

        synchronized (JcBtleDevice.this) {
            // The listener is recorded after the request is sent; the response handler above calls
            // it directly rather than through this list.
            discoverListeners.add(listener);
        }
    }


    public void requestInfo(StateListener stateListener) {
        // Info younger than 4 seconds is reported at once, without registering the listener or
        // sending a request. Because lastUpdateTime starts at 0, the first call always sends a
        // request.
        if ((System.currentTimeMillis() - lastUpdateTime) < 4000L) {
            stateListener.onStateChanged(JcBtleDevice.this);
            stateListener.onInfoUpdated(JcBtleDevice.this);
            return;
        }
        synchronized (JcBtleDevice.this) {
            stateListeners.add(stateListener);
        }
        // Checked again under the lock so that only one caller moves state from idle to requesting
        // and sends the request; later callers only join the listener list.
        if (state == STATE_IDLE) {
            synchronized (JcBtleDevice.this) {
                if (state == STATE_IDLE) {
                    state = STATE_REQUESTING;
                    requestTime = System.currentTimeMillis();
                    JcBluetoothClient.getInstance().sendRequestAsync(JcBtleDevice.this, "jcnas://android/v1/admin/getSimpleInfo", null, 20000L, this);
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        // Errors and timeouts are forwarded to every listener but leave state unchanged; only
        // onComplete resets it.
        synchronized (JcBtleDevice.this) {
            for (StateListener l : stateListeners) {
                l.onError(JcBtleDevice.this, errorCode, errorInfo);
            }
        }
    }

    @Override
    public void onTimeout() {
        synchronized (JcBtleDevice.this) {
            for (StateListener l : stateListeners) {
                l.onTimeout(JcBtleDevice.this);
            }
        }
    }

    @Override
    public String toString() {
        return bluetoothDevice.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeString(this.boxName);
        dest.writeString(this.boxCode);
        dest.writeString(this.boxSn);
        dest.writeInt(this.hasAdmin);
        dest.writeInt(this.extraFlags);
    }

    /**
     * Callbacks for requestInfo. onStateChanged follows a response carrying data, onInfoUpdated
     * follows completion, and both fire together for a cached result.
     */
    public interface StateListener {
        void onError(JcBtleDevice jcBtleDevice, int errorCode, String errorMsg);

        void onTimeout(JcBtleDevice jcBtleDevice);

        void onStateChanged(JcBtleDevice jcBtleDevice);

        void onInfoUpdated(JcBtleDevice jcBtleDevice);
    }

    /**
     * Of these callbacks, discoverAdmin invokes only onDiscovered.
     */
    public interface DiscoverListener {
        void onTimeout(JcBtleDevice jcBtleDevice);

        void onError(JcBtleDevice jcBtleDevice, int errorCode, String errorMsg);

        void onDiscovered(UDPEntity udpEntity);

        void onReady(JcBtleDevice d);
    }
}
