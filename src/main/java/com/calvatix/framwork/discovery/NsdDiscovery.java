/*
 * Discovers services of one DNS-SD type in three chained steps, each opened as a session held in
 * sessions. Browse reports a service name, resolve gives its host, port and TXT record, and an
 * address query gives its IPv4 address. Each answered query builds or updates a ServiceInfo,
 * stored by box code in serviceList and by service name in servicesByName, and the whole
 * serviceList goes to the change callback. startDiscover clears both maps and stops every open
 * session before browsing again.
 */
package com.calvatix.framwork.discovery;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calvatix.framwork.log.JCLog;
import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

class NsdDiscovery extends JcDiscovery {

    private static final String TAG = "Discovery.NsdDiscovery";

    /**
     * This is the map handed to the change callback, and the receiver keeps the same object, so
     * clears and removals here show up there too.
     */
    private Map<String, ServiceInfo> serviceList = new ConcurrentHashMap<>();
    /**
     * Service name to its ServiceInfo, used to spot repeat answers and to find the entry when a
     * service is lost.
     */
    private final Map<String, ServiceInfo> servicesByName = new ConcurrentHashMap<>();
    /**
     * Every browse, resolve and query session opened since the last restart, so startDiscover can
     * stop them all.
     */
    private final Queue<DNSSDService> sessions = new ConcurrentLinkedQueue<>();
    private DNSSDBindable dnssd;
    private String serviceType;

    public NsdDiscovery(Context context, String serviceType, OnServiceListChangedCallback callback) {
        super(context, callback);
        dnssd = new DNSSDBindable(context);
        this.serviceType = serviceType;
    }

    @SuppressLint("CheckResult")
    @Override
    public void startDiscover() {
        JCLog.i(TAG, "startDiscover() before dnssd.browse");
        // The maps are cleared on the caller's thread before the new browse begins, and no change
        // callback is sent for the clear.
        serviceList.clear();
        servicesByName.clear();

        // Stopping old sessions and browsing run on a new RxJava thread, so the caller does not
        // block.
        Observable.just(1).observeOn(Schedulers.newThread()).subscribe(integer -> {
            // 扫描服务
            try {
                DNSSDService old;
                while ((old = sessions.poll()) != null) {
                    old.stop();
                }
                sessions.add(dnssd.browse(serviceType, new JcboxBrowseListener()));
            } catch (DNSSDException e) {
                JCLog.e(TAG, e.toString());
            }
        });
    }

    private class JcboxQueryListener implements QueryListener {

        private String serviceName;
        private int port;
        private Map<String, String> txtRecord;

        JcboxQueryListener(String serviceName, int port, Map<String, String> txtRecord) {
            this.serviceName = serviceName;
            this.port = port;
            this.txtRecord = txtRecord;
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            JCLog.e(TAG, String.format("query failure:%n\t%s%n\terrcode:%d", service, errorCode));
        }

        @Override
        public void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
            try {
                // The query asks for an A record, so rdata should be a 4-byte address; a length
                // other than 4 or 16 makes getByAddress throw UnknownHostException, which is
                // logged and the answer skipped.
                InetAddress inetAddress = InetAddress.getByAddress(rdata);
                JCLog.d(TAG, String.format("query answer:%n\tquery:%s%n\tfull name:%s%n\taddr:%s%n\trrtype/rrclass:%d/%d%n\tflags/ifIndex:%x/%d", query, fullName, inetAddress, rrtype, rrclass, flags, ifIndex));

                // A service seen for the first time is added and reported; a known one is reported
                // again only when its address changes, so repeat answers with the same address
                // send nothing.
                ServiceInfo service = servicesByName.get(serviceName);
                if (service == null) {
                    // Throws UnknownServiceException when neither the name nor the TXT record
                    // yields a box code; such a service is logged and never stored.
                    service = new ServiceInfo(serviceName, txtRecord);
                    service.setHost(inetAddress);
                    serviceList.put(service.boxCode, service);
                    servicesByName.put(serviceName, service);
                    onServiceListChanged(serviceList);
                } else if (!inetAddress.equals(service.address)) {
                    service.setHost(inetAddress);
                    onServiceListChanged(serviceList);
                }
            } catch (UnknownHostException e) {
                JCLog.w(TAG, "UnknownHostException： " + e.getMessage());
            } catch (UnknownServiceException e) {
                JCLog.w(TAG, "UnknownServiceException： " + e.getMessage());
            }
        }
    }

    private class JcboxResolveListener implements ResolveListener {

        private String serviceName;

        JcboxResolveListener(String serviceName) {
            this.serviceName = serviceName;
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            JCLog.e(TAG, String.format("resolve failure:%n\t%s%n\terrcode:%d", service, errorCode));
        }

        @Override
        public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord) {
            JCLog.d(TAG, String.format("resolve done:%n\tresolver:%s%n\tfull name:%s%n\thost name:%s%n\tport:%d%n\tflags/ifIndex:%x/%d%nMap:%s", resolver, fullName, hostName, port, flags, ifIndex, txtRecord.toString()));

            QueryListener listener = new JcboxQueryListener(serviceName, port, txtRecord);
            try {
                // Record type 1 in class 1 is an A record in the IN class, an IPv4 lookup of the
                // resolved host on the same interface.
                sessions.add(dnssd.queryRecord(0, ifIndex, hostName, 1, 1, listener));
            } catch (DNSSDException e) {
                JCLog.e(TAG, e.toString());
            }
        }
    }

    private class JcboxBrowseListener implements BrowseListener {

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            JCLog.e(TAG, String.format("browse failure:%n\t%s%n\terrcode:%d", service, errorCode));
        }

        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
            JCLog.d(TAG, String.format("browse found:%n\ttype:%s%n\tname:%s%n\tdomain:%s%n\tflags/ifIndex:%x/%d", regType, serviceName, domain, flags, ifIndex));

            try {
                // Each found service opens its own resolve session, tracked so startDiscover can
                // stop it.
                sessions.add(dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new JcboxResolveListener(serviceName)));
            } catch (DNSSDException e) {
                JCLog.e(TAG, e.toString());
            }
        }

        @Override
        public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
            JCLog.d(TAG, String.format("browse lost:%n\ttype:%s%n\tname:%s%n\tdomain:%s%n\tflags/ifIndex:%x/%d", regType, serviceName, domain, flags, ifIndex));
            // Removes the service from both maps without sending a change callback.
            ServiceInfo lost = servicesByName.remove(serviceName);
            if (lost != null) {
                serviceList.remove(lost.boxCode);
            }
        }
    }
}
