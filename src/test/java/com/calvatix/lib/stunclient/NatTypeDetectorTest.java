/*
 * Exercises NAT detection against StunStandIn on two loopback addresses and two consecutive ports.
 * The first test runs NatReport and reads its last log line for the open-Internet conclusion. The
 * other two build NatTypeDetector directly on a server whose last flag is false and expect the
 * symmetric UDP firewall type. The third then points the same detector at an unresolvable host and
 * expects TYPE_UNKNOWN.
 */
package com.calvatix.lib.stunclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvatix.sharebox.service.NatReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramSocket;
import java.util.List;

import standin.stun.StunStandIn;

/**
 * NAT type detection against the STUN stand-in on 127.0.0.1/127.0.0.2. The detector sends from the
 * host's first non-loopback IPv4 address (as on a phone), which reaches loopback directly: no NAT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NatTypeDetectorTest {

    /**
     * Binding port 0 lets the system choose a free UDP port, which is read and released at once;
     * tests use it and the next port for the server's two listeners.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void reportsOpenInternet() throws Exception {
        int port = freePort();
        try (StunStandIn stun = new StunStandIn("127.0.0.1", "127.0.0.2", port, port + 1, true)) {
            // NatReport runs while the server is open; its conclusion is read afterwards from the
            // log under the NatReport tag.
            NatReport.INSTANCE.report(stun.primaryServer(), "", 0);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NatReport");
        // Only the last NatReport entry is checked, and it doubles as the assertion message so a
        // failure prints the whole trace.
        String trace = logs.get(logs.size() - 1).msg;
        assertTrue(trace, trace.contains("conclusion: open Internet"));
    }

    @Test
    public void serverIgnoringChangeRequestMeansUdpFirewall() throws Exception {
        int port = freePort();
        // Here the last constructor argument is false, where the open-Internet case passes true;
        // with false the expected result is the UDP firewall type.
        try (StunStandIn stun = new StunStandIn("127.0.0.1", "127.0.0.2", port, port + 1, false)) {
            NatTypeDetector detector = new NatTypeDetector(stun.primaryServer(), "", 0, null);
            assertEquals(NatTypeDetector.TYPE_SYMMETRIC_UDP_FIREWALL, detector.detectNatType());
        }
    }

    @Test
    public void serverThatDoesNotResolveOnASecondRunGivesUnknown() throws Exception {
        int port = freePort();
        try (StunStandIn stun = new StunStandIn("127.0.0.1", "127.0.0.2", port, port + 1, false)) {
            NatTypeDetector detector = new NatTypeDetector(stun.primaryServer(), "", 0, null);
            assertEquals(NatTypeDetector.TYPE_SYMMETRIC_UDP_FIREWALL, detector.detectNatType());
            // .invalid is a reserved top-level name that never resolves, so the second run on the
            // same detector must give TYPE_UNKNOWN instead of repeating the first result.
            detector.setServer("stun.invalid");
            assertEquals(NatTypeDetector.TYPE_UNKNOWN, detector.detectNatType());
        }
    }
}
