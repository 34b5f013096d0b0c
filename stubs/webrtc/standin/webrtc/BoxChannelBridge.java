// Stand-in for the box's end of the proxy data channels, not the real box: every channel it is
// given is connected to the box's own HTTP port (a loopback address from a setting), bytes both ways.
package standin.webrtc;

import org.webrtc.DataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class BoxChannelBridge {
    private final String host;
    private final int port;

    public BoxChannelBridge(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Connects the far end of a channel to the box's HTTP port. */
    public void attach(LoopbackDataChannel farEnd) throws IOException {
        Socket socket = new Socket(host, port);
        OutputStream toBox = socket.getOutputStream();
        farEnd.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
            }

            @Override
            public void onStateChange() {
                if (farEnd.state() == DataChannel.State.CLOSED) {
                    closeQuietly(socket);
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                try {
                    toBox.write(bytes);
                    toBox.flush();
                } catch (IOException e) {
                    farEnd.close();
                }
            }
        });
        Thread pump = new Thread(() -> {
            byte[] buf = new byte[16 * 1024];
            try (InputStream fromBox = socket.getInputStream()) {
                int n;
                while ((n = fromBox.read(buf)) > 0) {
                    farEnd.send(new DataChannel.Buffer(ByteBuffer.wrap(buf, 0, n), true));
                }
            } catch (IOException ignored) {
                // socket closed
            }
            farEnd.close();
        }, "bridge-" + farEnd.label());
        pump.setDaemon(true);
        pump.start();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
