/*
 * Bundles a host, an attempt count and a callback, and runs them on a new thread. ping returns at
 * once, and the callback is invoked later on that background thread.
 */
package app.system;

import app.support.Logger;

public class PingTarget {
    public static final Logger LOG = Logger.forClass(PingTarget.class);

    public String host;
    public int pingCount;
    public PingCallback callback;

    public interface PingCallback {
        void onResult(PingResult result);
    }

    public static class PingResult {
        /**
         * Average in milliseconds, or -1 when no attempt succeeded.
         */
        public long averageRtt;
    }

    public PingTarget(String host, int pingCount, PingCallback callback) {
        this.host = host;
        this.pingCount = pingCount;
        this.callback = callback;
    }

    public static void ping(String host, int pingCount, PingCallback callback) {
        final PingTarget pingTarget = new PingTarget(host, pingCount, callback);
        Thread thread = new Thread(new PingRunnable(pingTarget));
        thread.start();
    }
}
