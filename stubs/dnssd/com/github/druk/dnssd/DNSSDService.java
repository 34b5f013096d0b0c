/* Stand-in for the com.github.druk.dnssd library (not served), not the real library: hands DNS-SD on to Android's NsdManager. */
package com.github.druk.dnssd;

/**
 * Handle of a running browse, resolve or query.
 */
public interface DNSSDService {
    void stop();
}
