/*
 * Runnable that shows a fresh ping result on the request's indicator, passing the average
 * round-trip time through the manager's randomizeTime first. The update is skipped when the
 * indicator's tag no longer equals the request's address.
 */
package app.network.server;

import app.network.server.PingManager.PingRequest;
import app.network.server.PingManager.PingTask;
import app.system.PingTarget.PingResult;

/**
     * Shows the measured response time on the request's indicator, if it still belongs to the address.
     */
    public final class ResponseTimeTask implements Runnable {
        public final PingTask task;
        public final PingRequest request;
        public final PingResult result;

        public ResponseTimeTask(final PingTask task, final PingRequest request, final PingResult result) {
            this.task = task;
            this.request = request;
            this.result = result;
        }

        @Override
        public final void run() {
            if (request.indicator.getTag().equals(request.address)) {
                request.indicator.setTimeToResponse(task.getPingManager().randomizeTime(result.averageRtt));
            }
        }
    }
