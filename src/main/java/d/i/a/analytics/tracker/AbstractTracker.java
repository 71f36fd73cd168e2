/*
 * Turns activity lifecycle callbacks into events sent through the subclass's trackEvent. Creation
 * sends "page_view_create" and resume sends "page_view", both with the activity's class names.
 * Start, stop and destroy send nothing. Subclasses supply init and trackEvent.
 */
package d.i.a.analytics.tracker;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTracker implements Tracker {
    @Override
    public void onActivityCreated(Activity activity) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Both names are always put here, even when getSimpleName() returns an empty name, as it
        // does for an anonymous class.
        parameters.put("view_name", activity.getClass().getName());
        parameters.put("view_simple_name", activity.getClass().getSimpleName());
        this.trackEvent("page_view_create", parameters);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String activityName = activity.getClass().getName();
        String activitySimpleName = activity.getClass().getSimpleName();
        // Unlike onActivityCreated, resume sends nothing if the full name is empty, and it omits
        // view_simple_name when the simple name is empty.
        if (!TextUtils.isEmpty(activityName)) {
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("view_name", activityName);
            if (!TextUtils.isEmpty(activitySimpleName)) {
                value.put("view_simple_name", activitySimpleName);
            }
            this.trackEvent("page_view", value);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
