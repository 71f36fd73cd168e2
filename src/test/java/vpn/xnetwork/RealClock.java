package vpn.xnetwork;

import android.os.SystemClock;

/**
 * Moves Robolectric's clock, which stands still unless a test moves it, in step with the real one
 * from a thread of its own while it runs, so that what the app's worker threads time with
 * SystemClock (a ping) takes as long as it really does.
 */
public final class RealClock implements AutoCloseable {
    private final Thread thread;
    private volatile boolean running = true;

    public RealClock() {
        thread = new Thread(() -> {
            // Time is always measured from this start and the clock moved by the difference, so
            // the ms dropped by each division are not lost: 37 ms elapsed with 35 already moved
            // moves it 2 ms.
            long start = System.nanoTime();
            long advanced = 0;
            while (running) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without a last step.
                    return;
                }
                long elapsed = (System.nanoTime() - start) / 1_000_000;
                SystemClock.sleep(elapsed - advanced);
                advanced = elapsed;
            }
        }, "real-clock");
        // Daemon, so a clock that is never closed does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws InterruptedException {
        // running is volatile so the loop sees the change; join waits for its last step to end.
        running = false;
        thread.join();
    }
}
