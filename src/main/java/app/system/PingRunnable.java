/*
 * Pings the target's host pingCount times on the thread that runs it. It then reports the mean
 * round-trip time of the successful attempts through the target's callback.
 */
package app.system;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;

public class PingRunnable implements Runnable {

    private static final int PING_TIME_UPPER_BOUND = 3000;

    public final PingTarget task;

    public PingRunnable(PingTarget task) {
        this.task = task;
    }

    @Override
    public void run() {
        long startTime = SystemClock.elapsedRealtime();
        long totalRtt = 0;
        int success = 0;

        // A pingCount of zero or less skips the loop, so the result is -1.
        for (int i = 0; i < task.pingCount; i++) {
            String host = task.host;
            long rtt = -1;

            try {
                // The host is resolved on every attempt. A lookup failure throws an IOException,
                // which is logged, and the attempt counts as failed.
                final InetAddress ping = InetAddress.getByName(host);
                long pingStartTime = SystemClock.elapsedRealtime();
                // This waits up to 3000 ms. A false result leaves rtt at -1, so the attempt is not
                // counted.
                if (ping.isReachable(PING_TIME_UPPER_BOUND)) {
                    rtt = SystemClock.elapsedRealtime() - pingStartTime;
                }
            } catch (IOException e) {
                PingTarget.LOG.errorThrowable(e);
            }

            if (rtt >= 0) {
                totalRtt += rtt;
                success++;
            }
        }

        long endTime = SystemClock.elapsedRealtime();

        PingTarget.PingResult result = new PingTarget.PingResult();
        // For example, rtts of 10 and 25 with one failure give 35 / 2 = 17 after truncation.
        result.averageRtt = success > 0 ? (long) (((double) totalRtt) / success) : -1;

        task.callback.onResult(result);
    }
}
