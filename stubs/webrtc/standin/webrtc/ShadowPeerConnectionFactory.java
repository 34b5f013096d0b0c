// Stand-in for org.webrtc's native start-up on the host, not the real WebRTC: the Android native
// library (jingle_peerconnection_so) cannot load on this JVM, so under Robolectric
// PeerConnectionFactory.initialize only records the options it was given.
package standin.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.PeerConnectionFactory;

@Implements(PeerConnectionFactory.class)
public class ShadowPeerConnectionFactory {

    public static PeerConnectionFactory.InitializationOptions lastOptions;

    @Implementation
    protected static void initialize(PeerConnectionFactory.InitializationOptions options) {
        lastOptions = options;
    }
}
