/*
 * Checks whether a host answers by probing it on an IO thread about every five seconds and
 * reporting each outcome on the Android main thread. start begins a round with a fresh lock
 * object. The loop and the result handler both compare their lock against currentLocker, so a
 * newer start silences any older round. A round ends on the first success or on the third
 * consecutive failure, and earlier failures are reported as unstable. notifyStatus drops reports
 * for a host that no longer matches the configured address.
 */
package app.jalvonia.client;

import android.annotation.SuppressLint;

import com.calvatix.framwork.log.JCLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceReachableService {
    private static final String TAG = "ServiceReachableService";
    /**
     * This is the timeout for each isReachable call, and a probe that runs out of time counts as a
     * failure.
     */
    private static final int REACHABLE_TIMEOUT_MS = 500;
    private static final int PROBE_INTERVAL_MS = 5 * 1000;
    private static final int MAX_FAILURES = 3;
    public interface ReachableStatusListener {
        public void onStatusChanged(int status);
    }
    private volatile boolean running = false;
    private volatile Object currentLocker;
    private InetAddress ipAddress;
    public final static int STATUS_REACHABLE = 1;
    public final static int STATUS_UNSTABLE = 2;
    public final static int STATUS_DOWN = 3;
    private ReachableStatusListener listener = null;

    public ServiceReachableService(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    private void notifyStatus(InetAddress ipAddress, int status) {
        // Comparing host address strings lets reports for an earlier host be dropped once
        // setIpAddress has changed the target.
        if (!ipAddress.getHostAddress().equals(this.ipAddress.getHostAddress())) {
            return;
        }
        if (listener != null)
            listener.onStatusChanged(status);
    }

    private void probeLoop(final InetAddress address, final Object locker, final ObservableEmitter<Boolean> responseEmitter) throws Exception {
        // running is cleared on the main thread, so the loop sees that a round has ended only
        // after its current wait. A new start replaces currentLocker, and that stops older loops
        // in the same way.
        while (running && locker == currentLocker) {
            long start = System.currentTimeMillis();
            boolean result = probe(address);
            int elapsed = (int) (System.currentTimeMillis() - start);
            JCLog.d(TAG,String.format("Touch %s, %s cost: %s", address, result, elapsed));
            responseEmitter.onNext(result);
            // The loop sleeps only for the rest of the interval: a probe that took 500 ms waits
            // 4500 ms, which keeps probe starts about 5 s apart. wait needs locker's monitor,
            // hence the synchronized block. Nothing calls notify on locker, so each wait runs to
            // its timeout.
            if (elapsed < PROBE_INTERVAL_MS) {
                synchronized (locker) {
                    locker.wait(PROBE_INTERVAL_MS - elapsed);
                }
            }
        }
        responseEmitter.onComplete();
    }

    private void handleProbeResult(final AtomicInteger count, final InetAddress address, Boolean result) throws Exception {
        JCLog.i(TAG,"start() count=" + count.get());
        // A success resets the failure count and ends the round at once.
        if (result) {
            count.set(0);
            notifyStatus(address, STATUS_REACHABLE); //可达
            running = false;
        } else {
            count.getAndIncrement();
            // With MAX_FAILURES at 3, three failures in a row report UNSTABLE, UNSTABLE and then
            // DOWN, and the round stops.
            if (count.get() >= MAX_FAILURES) {
                notifyStatus(address, STATUS_DOWN); //网络异常
                running = false;
            } else {
                notifyStatus(address, STATUS_UNSTABLE); //不稳定
            }
        }
    }

    private boolean probe(final InetAddress host) throws Exception {
        return host.isReachable(REACHABLE_TIMEOUT_MS);
    }

    public void setListener(ReachableStatusListener listener) {
        this.listener = listener;
    }


    public void setIpAddress(InetAddress host) {
        this.ipAddress = host;
    }

    @SuppressLint("CheckResult")
    public void start(InetAddress host) {
        JCLog.i(TAG,"start()");
        final AtomicInteger count = new AtomicInteger();
        final Object locker = new Object();
        currentLocker = locker;
        running = true;
        // Probing runs on the IO scheduler, while results and errors arrive on the main thread, so
        // listener calls happen there. The returned Disposable is discarded, which is what the
        // CheckResult suppression covers.
        Observable.<Boolean>create(emitter -> probeLoop(host, locker, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        result -> {
                            // Results from a superseded round are ignored, so they never change
                            // the shared count or reach the listener.
                            if (locker == currentLocker) {
                                handleProbeResult(count, host, result);
                            }
                        },
                        error -> {
                            // An exception from isReachable or wait ends the stream. For the
                            // current round it is reported as DOWN and the round stops.
                            error.printStackTrace();
                            if (locker == currentLocker) {
                                running = false;
                                notifyStatus(host, STATUS_DOWN);
                            }
                        }
                );
    }

    /**
     * Only clears the flag, so the loop exits after its current wait. A later start sets the flag
     * again.
     */
    public void stop() {
        running = false;
    }
}
