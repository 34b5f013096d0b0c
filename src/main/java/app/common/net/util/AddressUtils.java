package app.common.net.util;

import com.calvatix.framwork.log.JCLog;

import java.net.InetAddress;

/**
 * Remembers the address of the last box connection that came up (for logs and diagnosis).
 */
public class AddressUtils {

    private static final String TAG = "AddressUtils";
    private static volatile InetAddress lastAddress;

    private AddressUtils() {
    }

    public static void recordAddress(InetAddress address) {
        lastAddress = address;
        JCLog.i(TAG, "recordAddress " + address);
    }

    public static InetAddress getLastAddress() {
        return lastAddress;
    }
}
