/*
 * Receives one ping result for a PingTask. It logs the average round-trip time, caches it under
 * the request address, posts a ResponseTimeTask to the main handler, and releases the latch that
 * the task's worker thread waits on.
 */
package app.network.server;

import app.system.PingTarget;

import java.util.concurrent.CountDownLatch;

public final class PingCallback implements PingTarget.PingCallback {
    public final PingManager.PingTask task;
    public final PingManager.PingRequest request;
    public final CountDownLatch latch;

    public PingCallback(final PingManager.PingTask task, final PingManager.PingRequest request, final CountDownLatch latch) {
        this.task = task;
        this.request = request;
        this.latch = latch;
    }

    @Override
    public final void onResult(final PingTarget.PingResult result) {
        PingManager.logger.info("Ping result, address: " + this.request.address + ", ttr: " + result.averageRtt);
        final PingManager manager = this.task.getPingManager();
        manager.pingCache.put(this.request.address, result.averageRtt);
        manager.mainHandler.post(new ResponseTimeTask(this.task, this.request, result));
        // The latch is counted down after the cache write and the post, so the waiting worker
        // returns only once the result is recorded.
        this.latch.countDown();
    }
}
