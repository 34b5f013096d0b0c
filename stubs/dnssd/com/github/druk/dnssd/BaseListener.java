/* Stand-in for the com.github.druk.dnssd library (not served), not the real library: hands DNS-SD on to Android's NsdManager. */
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
