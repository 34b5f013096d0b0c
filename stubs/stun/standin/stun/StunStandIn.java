// Stand-in for a STUN server (RFC 3489/5389/5780 Binding with CHANGE-REQUEST), not the real one.
// It listens on two addresses x two ports on loopback (e.g. 127.0.0.1 and 127.0.0.2, both loopback
// on Linux), answers Binding requests with the source address it sees and honours CHANGE-REQUEST.
package standin.stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Answers STUN Binding requests on four loopback sockets, two addresses by two ports, each read by
 * its own daemon thread; a reply carries the sender's address and leaves from the socket that
 * CHANGE-REQUEST picks, with handle and the send sharing replyIp and replyPort under the object's
 * lock.
 */
public class StunStandIn implements AutoCloseable {
    private static final int BINDING_REQUEST = 0x0001;
    private static final int BINDING_RESPONSE = 0x0101;
    private static final int MAGIC_COOKIE = 0x2112A442;

    private static final int MAPPED_ADDRESS = 0x0001;
    private static final int CHANGE_REQUEST = 0x0003;
    private static final int CHANGED_ADDRESS = 0x0005;
    private static final int XOR_MAPPED_ADDRESS = 0x0020;
    private static final int RESPONSE_ORIGIN = 0x802B;
    private static final int OTHER_ADDRESS = 0x802C;

    /** sockets[ip][port]: ip 0 primary, 1 alternate; port 0 primary, 1 alternate. */
    private final DatagramSocket[][] sockets = new DatagramSocket[2][2];
    private final boolean honourChangeRequest;
    private volatile boolean running = true;

    /**
     * Settings: stun.standin.ip1/ip2 (127.0.0.1 / 127.0.0.2), stun.standin.port1/port2 (3478 / 3479).
     */
    public static StunStandIn fromSettings() throws IOException {
        return new StunStandIn(
                System.getProperty("stun.standin.ip1", "127.0.0.1"),
                System.getProperty("stun.standin.ip2", "127.0.0.2"),
                Integer.getInteger("stun.standin.port1", 3478),
                Integer.getInteger("stun.standin.port2", 3479),
                true);
    }

    public StunStandIn(String ip1, String ip2, int port1, int port2, boolean honourChangeRequest) throws IOException {
        this.honourChangeRequest = honourChangeRequest;
        InetAddress[] ips = {InetAddress.getByName(ip1), InetAddress.getByName(ip2)};
        int[] ports = {port1, port2};
        for (InetAddress ip : ips) {
            if (!ip.isLoopbackAddress()) {
                close();
                throw new SocketException("stand-in serves loopback only: " + ip);
            }
        }
        try {
            for (int i = 0; i < 2; i++) {
                for (int p = 0; p < 2; p++) {
                    sockets[i][p] = new DatagramSocket(new InetSocketAddress(ips[i], ports[p]));
                }
            }
        } catch (IOException e) {
            close();
            throw e;
        }
        for (int i = 0; i < 2; i++) {
            for (int p = 0; p < 2; p++) {
                final int ipIndex = i;
                final int portIndex = p;
                Thread thread = new Thread(() -> serve(ipIndex, portIndex), "stun-standin-" + i + p);
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /** "host:port" of the primary address, as a client is given it. */
    public String primaryServer() {
        return address(0, 0).getAddress().getHostAddress() + ":" + address(0, 0).getPort();
    }

    private InetSocketAddress address(int ip, int port) {
        return (InetSocketAddress) sockets[ip][port].getLocalSocketAddress();
    }

    private void serve(int ip, int port) {
        DatagramSocket socket = sockets[ip][port];
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                byte[] reply;
                DatagramSocket from;
                synchronized (this) {
                    reply = handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet, ip, port);
                    from = sockets[replyIp][replyPort];
                }
                if (reply != null) {
                    from.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    // Set by handle for the send that follows it, both under the lock of this stand-in.
    private int replyIp;
    private int replyPort;

    private byte[] handle(byte[] msg, DatagramPacket packet, int ip, int port) {
        if (msg.length < 20) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(msg);
        int type = in.getShort() & 0xffff;
        int length = in.getShort() & 0xffff;
        if (type != BINDING_REQUEST || length + 20 > msg.length) {
            return null;
        }
        byte[] transaction = Arrays.copyOfRange(msg, 4, 20);
        boolean changeIp = false;
        boolean changePort = false;
        int offset = 20;
        while (offset + 4 <= 20 + length) {
            int attrType = ((msg[offset] & 0xff) << 8) | (msg[offset + 1] & 0xff);
            int attrLength = ((msg[offset + 2] & 0xff) << 8) | (msg[offset + 3] & 0xff);
            if (attrType == CHANGE_REQUEST && attrLength >= 4) {
                int flags = msg[offset + 7];
                changeIp = (flags & 0x04) != 0;
                changePort = (flags & 0x02) != 0;
            }
            offset += 4 + ((attrLength + 3) & ~3);
        }
        replyIp = honourChangeRequest && changeIp ? 1 - ip : ip;
        replyPort = honourChangeRequest && changePort ? 1 - port : port;

        InetSocketAddress source = (InetSocketAddress) packet.getSocketAddress();
        InetSocketAddress other = address(1 - ip, 1 - port);
        ByteBuffer out = ByteBuffer.allocate(20 + 5 * 24);
        out.putShort((short) BINDING_RESPONSE).putShort((short) 0).put(transaction);
        putAddress(out, MAPPED_ADDRESS, source.getAddress().getAddress(), source.getPort());
        if (ByteBuffer.wrap(transaction).getInt() == MAGIC_COOKIE) {
            byte[] addr = source.getAddress().getAddress().clone();
            for (int i = 0; i < addr.length; i++) {
                addr[i] ^= transaction[i];
            }
            putAddress(out, XOR_MAPPED_ADDRESS, addr, source.getPort() ^ (MAGIC_COOKIE >>> 16));
        }
        putAddress(out, OTHER_ADDRESS, other.getAddress().getAddress(), other.getPort());
        putAddress(out, CHANGED_ADDRESS, other.getAddress().getAddress(), other.getPort());
        InetSocketAddress origin = address(replyIp, replyPort);
        putAddress(out, RESPONSE_ORIGIN, origin.getAddress().getAddress(), origin.getPort());
        out.putShort(2, (short) (out.position() - 20));
        return Arrays.copyOf(out.array(), out.position());
    }

    private static void putAddress(ByteBuffer out, int type, byte[] address, int port) {
        out.putShort((short) type).putShort((short) (4 + address.length));
        out.put((byte) 0).put((byte) (address.length == 4 ? 1 : 2)).putShort((short) port).put(address);
    }

    @Override
    public void close() {
        running = false;
        for (DatagramSocket[] row : sockets) {
            for (DatagramSocket socket : row) {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
