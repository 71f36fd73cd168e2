/*
 * Contract for one analytics backend: init once with the application, trackEvent to send a named
 * event with optional string parameters, and activity lifecycle hooks that implementations may
 * turn into events.
 */
package d.i.a.analytics.tracker;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public interface Tracker {
    void init(Application application);

    void trackEvent(String eventId, Map<String, String> parameters);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
