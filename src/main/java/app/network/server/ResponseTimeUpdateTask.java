/*
 * Runnable that shows the ping manager's cached time for the request's address on the request's
 * indicator, after passing it through randomizeTime. Nothing changes when no time is cached for
 * that address or when the indicator's tag no longer matches it.
 */
package app.network.server;

import app.network.server.PingManager.PingRequest;
import app.network.server.PingManager.PingTask;

/**
     * Shows the cached response time on the request's indicator, if it still belongs to the address.
     */
    public final class ResponseTimeUpdateTask implements Runnable {
        public final PingTask task;
        public final PingRequest request;

        public ResponseTimeUpdateTask(PingTask task, PingRequest request) {
            this.task = task;
            this.request = request;
        }

        @Override
        public final void run() {
            Long cached = task.getPingManager().pingCache.get(request.address);
            if (cached != null && request.indicator.getTag().equals(request.address)) {
                request.indicator.setTimeToResponse(task.getPingManager().randomizeTime(cached));
            }
        }
    }
