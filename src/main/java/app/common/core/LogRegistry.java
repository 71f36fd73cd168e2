package app.common.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports the errors that the app recovers from to the crash reporter.
 */
public class LogRegistry {
    private static final LogRegistry INSTANCE = new LogRegistry();

    public static LogRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Recorded as a non-fatal report; the app keeps running after the call.
     */
    public void error(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
