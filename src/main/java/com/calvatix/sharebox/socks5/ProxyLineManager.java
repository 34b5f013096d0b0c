/*
 * Process-wide registry, reached through the single static instance, that links proxy sockets,
 * proxy users and request ids and keeps per-line byte counters for flow control. Passwords are
 * generated per user and consumed by the first successful verification. A socket must be bound to
 * a user before request ids can be bound to that socket's binding, and removing a socket or a
 * request drops only its own map entries. Line counters are created on first update, queried for
 * remaining room, reset per window and dropped on close. Every public method is synchronized on
 * the instance, so the maps are only touched under that lock.
 */
package com.calvatix.sharebox.socks5;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用于统筹代理线路：
 * <p>
 * <ul>
 * <li>管理socketId、proxyUser和requestId对应关系</li>
 * <li>记录socket流量状态，进行流控</li>
 * </ul>
 */
public class ProxyLineManager {
    private static final String TAG = "CONN.SOCKS5.ProxyLineManager";

    /**
     * 仅在内存中保存用户名密码，一次有效
     */
    private Map<String, String> passwords = new HashMap<>();

    /**
     * The three binding maps can hold the same ProxyBinding object, so a change made through one
     * lookup is seen through the others.
     */
    private Map<String, ProxyBinding> socketBindings = new HashMap<>();
    private Map<String, ProxyBinding> proxyUserBindings = new HashMap<>();
    private Map<String, ProxyBinding> requestBindings = new HashMap<>();
    /**
     * Keyed by line tag; an entry is created lazily by updateBufferStatus or addRequestBytes and
     * removed only by closeLine.
     */
    private Map<String, LineStatus> lineStatuses = new HashMap<>();

    private static final ProxyLineManager INSTANCE = new ProxyLineManager();

    public static ProxyLineManager getInstance() {
        return INSTANCE;
    }

    /**
     * 密码正确时立即失效
     */
    public synchronized boolean verifyPassword(String user, String password) {
        // A successful match deletes the stored password, so verifying the same user and password
        // a second time fails.
        boolean match = TextUtils.equals(password, passwords.get(user));
        if (match) {
            passwords.remove(user);
        }
        return match;
    }

    public synchronized void closeLine(String lineTag) {
        // An unknown tag is a no-op; otherwise the final counters are logged once before the entry
        // is forgotten.
        LineStatus status = lineStatuses.get(lineTag);
        if (status == null) return;
        lineStatuses.remove(lineTag);
        status.logStatus();
        JCLog.d(TAG, String.format("Close %s;", lineTag));
    }

    public synchronized void removeSocket(String socketId) {
        // Request bindings that point to this binding are not removed here; they go only through
        // removeRequest.
        ProxyBinding binding = socketBindings.remove(socketId);
        if (binding != null) {
            proxyUserBindings.remove(binding.proxyUser);
        }
    }

    public synchronized void removeRequest(String requestId) {
        requestBindings.remove(requestId);
    }

    public synchronized String generatePassword(String user) {
        String password = UUID.randomUUID().toString();
        // A UUID string ends in hex digits, so the password is six hex characters; a new call for
        // the same user replaces the earlier password.
        password = password.substring(password.length() - 6);
        passwords.put(user, password);
        return password;
    }

    public synchronized void bindRequest(String requestId, String socketId) {
        // If the socket has not been bound by bindSocket yet, the request id is silently left
        // unbound.
        ProxyBinding binding = socketBindings.get(socketId);
        if (binding != null) {
            requestBindings.put(requestId, binding);
        }
    }

    public synchronized void bindSocket(String socketId, String user) {
        // On a repeat call for the same socketId the existing object is updated in place, so
        // request bindings already sharing it see the new user, while proxyUserBindings is only
        // written on the first call.
        ProxyBinding binding = socketBindings.get(socketId);
        if (binding == null) {
            binding = new ProxyBinding();
            socketBindings.put(socketId, binding);
            proxyUserBindings.put(user, binding);
        }
        binding.proxyUser = user;
        binding.socketId = socketId;
    }

    public synchronized ProxyBinding getRequestBinding(String requestId) {
        return requestBindings.get(requestId);
    }

    /**
     * @param channel 线路，尚无记录时返回-1
     * @return 剩余可用空间
     */
    public synchronized int getAvailableBytes(String channel) {
        LineStatus status = lineStatuses.get(channel);
        if (status == null) return -1;

        status.logStatus();
        // Room is the buffer amount plus bytes requested minus bytes sent in the current window,
        // e.g. amount 1000, requested 500, sent 200 gives 1300; the long result is narrowed to
        // int.
        return (int) (status.amount + status.requested - status.sent);
    }

    /**
     * 重置请求、推送流量数据，切置流量为0；
     *
     * @param channel 线路
     */
    public synchronized void resetLine(String channel) {
        LineStatus status = lineStatuses.get(channel);
        if (status != null) {
            // Only the window counters are cleared; amount and the lifetime totals stay, so right
            // after a reset getAvailableBytes returns the amount.
            status.reset();
            status.logStatus();
        }
    }

    /**
     * 更新缓存状态，累加已发送字节
     *
     * @param channel   线路
     * @param amount    发送缓存大小
     * @param available 可用空间
     * @param sent      本次发送字节数
     */
    public synchronized void updateBufferStatus(String channel, long amount, long available, int sent) {
        // available and amount are overwritten with the latest reading while sent is added to both
        // the window counter and the lifetime total.
        LineStatus _status = lineStatuses.get(channel);
        if (_status == null) {
            lineStatuses.put(channel, _status = new LineStatus());
            _status.lineTag = channel;
            _status.createdAt = System.currentTimeMillis();
        }
        _status.update(available, amount, sent);

        _status.logStatus();
    }

    public synchronized void addRequestBytes(String channel, long bytes) {
        LineStatus _status = lineStatuses.get(channel);
        if (_status == null) {
            lineStatuses.put(channel, _status = new LineStatus());
            _status.lineTag = channel;
            _status.createdAt = System.currentTimeMillis();
        }
        // Requested bytes count toward the current window, which raises getAvailableBytes, and
        // toward the lifetime total.
        _status.requested += bytes;
        _status.requestedTotal += bytes;
        _status.logStatus();
    }

    /**
     * Counters for one line: sent and requested form a window that reset() clears, while sentTotal
     * and requestedTotal keep growing for the life of the entry.
     */
    private static class LineStatus {

        /**
         * 创建、更新时间戳
         */
        long createdAt = 0;
        long updatedAt = 0;

        /**
         * 线路标志
         */
        String lineTag;

        /**
         * 发送缓存信息
         */
        long amount = 0;

        /**
         * 可用空间
         */
        long available = 0;

        /**
         * 发送所有流量
         */
        long sent = 0;
        /**
         * Lifetime sum of sent bytes; reset() does not touch it.
         */
        long sentTotal = 0;

        /**
         * 请求所有流量
         */
        long requested = 0;
        /**
         * Lifetime sum of requested bytes; reset() does not touch it.
         */
        long requestedTotal = 0;

        /**
         * Set by reset() and logStatus() respectively.
         */
        long resetAt = 0;
        long loggedAt = 0;

        /**
         * 更新缓冲状态
         */
        private void update(long available, long amount, int sentJustNow) {
            this.available = available;
            this.amount = amount;
            this.sent += sentJustNow;
            this.sentTotal += sentJustNow;
            updatedAt = System.currentTimeMillis();
        }

        private void reset() {
            this.sent = 0;
            this.requested = 0;
            this.resetAt = System.currentTimeMillis();
        }

        private void logStatus() {
            JCLog.i(TAG, String.format("%s: ProxyBufferStatus. Available: %s; Amount: %s; Request: %sB; Sent: %sB; Unsent: %sB",
                    lineTag, available, amount, requested, sent, requested - sent));
            loggedAt = System.currentTimeMillis();
        }
    }

    /**
     * Shared pair of socket id and proxy user, filled in by bindSocket.
     */
    public static class ProxyBinding {
        public String socketId;
        public String proxyUser;
    }
}
