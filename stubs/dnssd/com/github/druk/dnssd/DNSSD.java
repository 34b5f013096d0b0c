/* Stand-in for the com.github.druk.dnssd library (not served), not the real library: hands DNS-SD on to Android's NsdManager. */
package com.github.druk.dnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * browse/resolve go through NsdManager; queryRecord answers A records (type 1) for the host names
 * that resolve handed out (NsdManager resolves the address itself).
 */
public abstract class DNSSD {
    public static final int SERVICE_NOT_RUNNING = -65563;
    private static final int RR_TYPE_A = 1;

    private final NsdManager nsdManager;

    protected DNSSD(Context context) {
        NsdManager manager = null;
        try {
            manager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        } catch (RuntimeException ignored) {
            // no NSD service on this device
        }
        nsdManager = manager;
    }

    private NsdManager manager() throws DNSSDException {
        if (nsdManager == null) {
            throw new DNSSDException(SERVICE_NOT_RUNNING, "NsdManager unavailable");
        }
        return nsdManager;
    }

    public DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        NsdManager manager = manager();
        final DNSSDService[] handle = new DNSSDService[1];
        NsdManager.DiscoveryListener nsdListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                listener.operationFailed(handle[0], errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                // Flags and interface index are always 0 and the domain always "local." in this
                // stub, whereas the library passes on the values the daemon reports.
                listener.serviceFound(handle[0], 0, 0, info.getServiceName(), info.getServiceType(), "local.");
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                listener.serviceLost(handle[0], 0, 0, info.getServiceName(), info.getServiceType(), "local.");
            }
        };
        handle[0] = () -> manager.stopServiceDiscovery(nsdListener);
        try {
            manager.discoverServices(regType, NsdManager.PROTOCOL_DNS_SD, nsdListener);
        } catch (RuntimeException e) {
            throw new DNSSDException(SERVICE_NOT_RUNNING, String.valueOf(e));
        }
        return handle[0];
    }

    public DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain, ResolveListener listener) throws DNSSDException {
        NsdManager manager = manager();
        // Stopping this handle does nothing in this stub, unlike the library, whose stop cancels
        // the resolve.
        DNSSDService handle = () -> {
        };
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(serviceName);
        info.setServiceType(regType);
        try {
            manager.resolveService(info, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    listener.operationFailed(handle, errorCode);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    Map<String, String> txt = new HashMap<>();
                    for (Map.Entry<String, byte[]> e : serviceInfo.getAttributes().entrySet()) {
                        txt.put(e.getKey(), e.getValue() == null ? null : new String(e.getValue(), StandardCharsets.UTF_8));
                    }
                    InetAddress host = serviceInfo.getHost();
                    String fullName = serviceName + "." + regType + "." + domain;
                    // The host argument here is the resolved IP address text rather than a host
                    // name as the library gives, so queryRecord below looks up a literal address.
                    listener.serviceResolved(handle, flags, ifIndex, fullName,
                            host == null ? null : host.getHostAddress(), serviceInfo.getPort(), txt);
                }
            });
        } catch (RuntimeException e) {
            throw new DNSSDException(SERVICE_NOT_RUNNING, String.valueOf(e));
        }
        return handle;
    }

    public DNSSDService queryRecord(int flags, int ifIndex, String fullName, int rrtype, int rrclass, QueryListener listener) throws DNSSDException {
        DNSSDService handle = () -> {
        };
        new Thread(() -> {
            try {
                if (rrtype != RR_TYPE_A || fullName == null) {
                    throw new IllegalArgumentException("only A records of resolved hosts");
                }
                byte[] rdata = InetAddress.getByName(fullName).getAddress();
                // The TTL is a fixed 120 in this stub, not the record's own.
                listener.queryAnswered(handle, flags, ifIndex, fullName, rrtype, rrclass, rdata, 120);
            } catch (Exception e) {
                listener.operationFailed(handle, SERVICE_NOT_RUNNING);
            }
        }).start();
        return handle;
    }
}
