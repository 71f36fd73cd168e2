/*
 * Shows a server's response time in a SpeedIndicator and caches ping results by address. showPing
 * serves a cached value immediately with a small random jitter. Otherwise it shows a placeholder
 * and queues a PingTask on a five-thread pool. Each task rechecks the cache, then pings and blocks
 * on a latch until PingCallback stores the result and posts the UI update. The destroyed flag
 * stops both new requests and queued tasks.
 */
package app.network.server;

import android.os.Handler;

import app.support.Logger;
import app.system.PingTarget;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.view.SpeedIndicator;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingManager {
    public static final Logger logger = Logger.forClass(PingManager.class);
    /**
     * Maps an address to its average round-trip time. It is a concurrent map because ping
     * callbacks write to it while showPing and worker threads read it.
     */
    public final Map<String, Long> pingCache;
    public final Handler mainHandler;
    public boolean destroyed;
    public ExecutorService executor;
    
    public PingManager() {
        this.pingCache = new ConcurrentHashMap<String, Long>();
        // Bound to the constructing thread's Looper, so results posted here run on that thread.
        this.mainHandler = new Handler();
        this.destroyed = false;
        // At most five pings run at once; further tasks wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(5);
    }
    
    public void showPing(final String s, final SpeedIndicator speedIndicator) {
        if (s == null || speedIndicator == null) {
            return;
        }
        if (this.destroyed) {
            PingManager.logger.warn("Has already destroyed");
            return;
        }
        // A cached address updates the view at once and skips the executor entirely.
        if (this.pingCache.containsKey(s)) {
            PingManager.logger.debug("hit cache, return directly, address: " + s);
            final Long n = this.pingCache.get(s);
            if (n != null) {
                speedIndicator.setTimeToResponse(this.randomizeTime(n));
                speedIndicator.setTag(s);
                return;
            }
        }
        // The placeholder icon and the "---" text stay until a ping result arrives.
        speedIndicator.signalIcon.setImageResource(R.drawable.ic_vector_signal5);
        speedIndicator.responseTimeText.setText("---");
        speedIndicator.setTag(s);
        final PingRequest pingRequest = new PingRequest();
        pingRequest.address = s;
        pingRequest.indicator = speedIndicator;
        this.executor.execute(new PingTask(pingRequest));
    }
    
    // Returns the time shifted by a random amount within roughly +/-10%.
    public final long randomizeTime(final long n) {
        if (n <= 0L) {
            return 0L;
        }
        final double value = n;
        // For n = 100: n2 = 20, result = 100 - 10 + [0,19] = 90..109. Values below 5 give n2 = 0
        // and are returned as they are.
        final int n2 = (int)(0.2 * value);
        if (n2 <= 0) {
            return n;
        }
        return (long)(-n * 0.1 + new Random().nextInt(n2) + value);
    }
    
    public class PingTask implements Runnable
    {
        public PingRequest request;
        
        public PingTask(final PingRequest request) {
            this.request = request;
        }

        PingManager getPingManager() {
            return PingManager.this;
        }
        
        @Override
        public void run() {
            // Checking destroyed here also drops tasks that were queued before destruction.
            final PingManager manager = PingManager.this;
            if (manager.destroyed) {
                return;
            }
            final PingRequest request = this.request;
            // Another task may have filled the cache for this address while this one waited in the
            // queue. In that case the cached value is posted without pinging again.
            if (manager.pingCache.containsKey(request.address)) {
                PingManager.logger.debug("hit cache when run task, address: " + request.address);
                PingManager.this.mainHandler.post(new ResponseTimeUpdateTask(this, request));
            }
            else {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                PingTarget.ping(request.address, 3, new PingCallback(this, request, countDownLatch));
                try {
                    // Blocks this pool thread until PingCallback counts down, so each thread
                    // handles one ping at a time. An interrupt is logged and the task ends.
                    countDownLatch.await();
                }
                catch (InterruptedException ex) {
                    PingManager.logger.errorThrowable(ex);
                }
            }
        }
    }
    
    /**
     * Mutable pair of an address and its target indicator, passed from showPing through the task
     * to the callbacks.
     */
    public static final class PingRequest
    {
        public String address;
        public SpeedIndicator indicator;
    }
}
