/*
 * Handles the result of a fetch-and-activate call. On success, inside a lock on RemoteConfigUtils,
 * it clears the parsed test keys and compares the stored fetch time with the last one seen. It
 * calls the registered EventSender only when that time changed.
 */
package app.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FetchCompleteListener implements OnCompleteListener<Boolean> {
    public static final FetchCompleteListener INSTANCE = new FetchCompleteListener();

    @Override
    public final void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            RemoteConfigUtils.logger.info("Fetch and activate succeeded");
            // Records the fetch time and notifies the listener when newly applied values are detected
            synchronized (RemoteConfigUtils.class) {
                RemoteConfigUtils.logger.info("==> onFrcRefreshed");
                // Clearing testKeys makes mapTestKey rebuild the test key set from the newly
                // activated values on its next call.
                RemoteConfigUtils.testKeys = null;
                long lastFT = RemoteConfigUtils.getLong("");
                if (lastFT <= 0) {
                    lastFT = RemoteConfigUtils.getLong("");
                }
                // The listener fires when no positive fetch time has been recorded yet or the
                // stored time differs from the last one seen. The new time is saved first, so a
                // repeated completion with the same time does not fire again.
                if (RemoteConfigUtils.lastFetchTime <= 0 || RemoteConfigUtils.lastFetchTime != lastFT) {
                    RemoteConfigUtils.lastFetchTime = lastFT;
                    RemoteConfigUtils.UpdateListener listener = RemoteConfigUtils.listener;
                    // The registered listener must be an EventSender, since it is cast to one
                    // here.
                    if (listener != null) {
                        ((EventSender) listener).sendEvents();
                    }
                }
            }
        } else {
            RemoteConfigUtils.logger.info("Fetch failed");
        }
    }
}
