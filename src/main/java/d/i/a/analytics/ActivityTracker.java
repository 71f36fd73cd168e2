/*
 * Relays Android activity lifecycle callbacks to every tracker in AnalyticsManager's
 * activityTrackers. Five of the seven callbacks are passed on; pause and save-instance-state are
 * empty, so trackers never hear of them. The collection is fetched from the singleton again on
 * each callback, so trackers added or removed between events take part from the next event on.
 */
package d.i.a.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import d.i.a.analytics.tracker.Tracker;

/**
 * Hands the activity lifecycle to the trackers that AnalyticsManager keeps for activities.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The saved-state Bundle is not passed on; trackers receive only the activity.
        for (Tracker tracker : AnalyticsManager.getInstance().activityTrackers) {
            tracker.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Tracker tracker : AnalyticsManager.getInstance().activityTrackers) {
            tracker.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Tracker tracker : AnalyticsManager.getInstance().activityTrackers) {
            tracker.onActivityResumed(activity);
        }
    }

    /**
     * Left empty: no tracker is told about pauses.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Tracker tracker : AnalyticsManager.getInstance().activityTrackers) {
            tracker.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Tracker tracker : AnalyticsManager.getInstance().activityTrackers) {
            tracker.onActivityDestroyed(activity);
        }
    }
}
