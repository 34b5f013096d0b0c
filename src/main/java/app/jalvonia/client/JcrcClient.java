/*
 * Keeps one process-wide client that points the shared message channel at a box and watches
 * whether that box answers. connect stores the caller's callback, retargets the channel, and
 * starts a reachability probe that reports back through onStatusChanged. onStatusChanged drops any
 * status equal to the last one and turns each new one into a single callback call. Each connect
 * replaces the previous callback and resets the last status, so the first status reported after a
 * connect reaches the new callback.
 */
package app.jalvonia.client;

import app.box.core.bridge.MessageChannel;

import com.calvatix.framwork.log.JCLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Jcrc 客户端
 */
public class JcrcClient implements ServiceReachableService.ReachableStatusListener {
    private static final String TAG = "JcrcClient";
    private MessageChannel messageChannel;
    private static JcrcClient instance = null;
    /**
     * -1 matches none of the STATUS_ constants, which marks that nothing has been reported since
     * the last connect.
     */
    private int reachableStatus = -1;
    private ServiceReachableService reachableService;
    private ReachabilityCallback callback;

    private JcrcClient() {
        messageChannel = MessageChannel.getInstance();
    }

    /**
     * The method already holds the class lock, so the inner block takes the same monitor again.
     * The instance is created on the first call and reused after that.
     */
    public static synchronized JcrcClient getInstance() {
        if (instance == null) {
            synchronized (JcrcClient.class) {
                instance = new JcrcClient();
            }
        }
        return instance;
    }

    @Override
    public void onStatusChanged(int status) {
        if (status == reachableStatus) {  //如果和上一次的状态一样则不处理了
            return;
        }
        reachableStatus = status;
        switch (status) {
            case ServiceReachableService.STATUS_REACHABLE: {  //可达
                callback.onReachable();
                break;
            }
            case ServiceReachableService.STATUS_UNSTABLE: { //不稳定
                callback.onUnstable();
                break;
            }
            // STATUS_DOWN and any other value end up here.
            default: {
                callback.onUnreachable();
            }
        }
    }

    public MessageChannel getMessageChannel() {
        return messageChannel;
    }

    public void connect(String ip, ReachabilityCallback callback) {
        JCLog.i(TAG, "newClient ip=" + ip);
        try {
            InetAddress address = InetAddress.getByName(ip);
            this.connect(address, callback);
        } catch (UnknownHostException exception) {
            // An unresolvable name is reported as unreachable at once, without storing the
            // callback or touching the channel or the probe.
            exception.printStackTrace();
            callback.onUnreachable();
        }
    }

    public void connect(InetAddress host, ReachabilityCallback callback) {
        JCLog.i(TAG, "newClient host=" + host);
        this.callback = callback;
        reachableStatus = -1; //重置状态
        messageChannel.setHost(host);
        // The probe service is created once and then reused. Later connects only retarget it, and
        // start begins a new round that supersedes any round already running.
        if (null == reachableService) {
            reachableService = new ServiceReachableService(host);
        } else {
            reachableService.setIpAddress(host);
        }
        reachableService.setListener(this);
        reachableService.start(host);
    }

    public void reset() {
    }
}
