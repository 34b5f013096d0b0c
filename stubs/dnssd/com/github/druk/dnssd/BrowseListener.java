/* Stand-in for the com.github.druk.dnssd library (not served), not the real library: hands DNS-SD on to Android's NsdManager. */
package com.github.druk.dnssd;

public interface BrowseListener extends BaseListener {
    void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);

    void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain);
}
