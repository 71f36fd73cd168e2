/*
 * Logs how many milliseconds passed between the given start time and the completion of a group of
 * initialization tasks. startTime must come from SystemClock.elapsedRealtime for the difference to
 * hold.
 */
package app.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class InitTimeLogger implements OnCompleteListener<List<Task<?>>> {
    public final long startTime;

    public InitTimeLogger(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void onComplete(Task<List<Task<?>>> completedTask) {
        RemoteConfigUtils.logger.info("Init FRC, used time: " + (SystemClock.elapsedRealtime() - startTime));
    }
}
