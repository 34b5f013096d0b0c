// Stand-in for a WebRTC data channel on the host (org.webrtc's Android natives cannot load here),
// not the real one: two in-process ends, what one end sends the other end's observer receives.
package standin.webrtc;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LoopbackDataChannel extends DataChannel {
    private static final AtomicInteger ids = new AtomicInteger(1);

    private final String label;
    private final int id;
    private final ExecutorService delivery;
    private LoopbackDataChannel peer;
    private volatile Observer observer;
    private volatile State state = State.OPEN;

    private LoopbackDataChannel(String label, int id, ExecutorService delivery) {
        super(0L);
        this.label = label;
        this.id = id;
        this.delivery = delivery;
    }

    /** Two open ends of one channel; [0] is the app's end, [1] the far (box) end. */
    public static LoopbackDataChannel[] pair(String label) {
        ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "dc-" + label);
            t.setDaemon(true);
            return t;
        });
        int id = ids.getAndIncrement();
        LoopbackDataChannel a = new LoopbackDataChannel(label, id, delivery);
        LoopbackDataChannel b = new LoopbackDataChannel(label, id, delivery);
        a.peer = b;
        b.peer = a;
        return new LoopbackDataChannel[]{a, b};
    }

    public LoopbackDataChannel peer() {
        return peer;
    }

    @Override
    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void unregisterObserver() {
        this.observer = null;
    }

    @Override
    public String label() {
        return label;
    }

    @Override
    public int id() {
        return id;
    }

    @Override
    public State state() {
        return state;
    }

    /** Delivery is in order on one thread; nothing waits in a send buffer. */
    @Override
    public long bufferedAmount() {
        return 0;
    }

    @Override
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data;
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        boolean binary = buffer.binary;
        delivery.execute(() -> {
            Observer target = peer.observer;
            // sent while open: delivered even if the channel closed since (the close notice queues after it)
            if (target != null) {
                target.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
            }
        });
        return true;
    }

    /** Closing either end closes both; each end's observer hears of it. */
    @Override
    public void close() {
        if (state == State.CLOSED) {
            return;
        }
        state = State.CLOSED;
        peer.close();
        delivery.execute(() -> {
            Observer o = observer;
            if (o != null) {
                o.onStateChange();
            }
        });
    }

    @Override
    public void dispose() {
    }
}
