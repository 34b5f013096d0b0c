/* Stand-in for the com.github.druk.dnssd library (not served), not the real library: hands DNS-SD on to Android's NsdManager. */
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable extends DNSSD {
    public DNSSDBindable(Context context) {
        super(context);
    }
}
