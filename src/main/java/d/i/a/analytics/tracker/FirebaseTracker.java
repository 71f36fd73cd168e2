/*
 * Sends events to Firebase Analytics. init must run before trackEvent, because analytics is
 * obtained only there and trackEvent dereferences it without a check. trackEvent copies the
 * parameters into a Bundle and reshapes the event name to fit Firebase's naming rules.
 */
package d.i.a.analytics.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseTracker extends AbstractTracker {
    public Context context;
    public FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        this.context = context;
    }

    @Override
    public void init(Application application) {
        // The application context is used so the analytics instance does not hold on to a
        // shorter-lived context.
        this.analytics = FirebaseAnalytics.getInstance(this.context.getApplicationContext());
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> parameters) {
        Bundle eventParameters = null;
        if (parameters != null) {
            eventParameters = new Bundle();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                eventParameters.putString(entry.getKey(), entry.getValue());
            }
        }
        String newEventId;
        // Hyphens become underscores, and then the name is cut to 40 characters, Firebase's length
        // limit for event names: "page-view" becomes "page_view", and a 45-character name keeps
        // its first 40 characters. A null eventId passes through as null.
        if (eventId == null) newEventId = null;
        else if (eventId.contains("-")) newEventId = eventId.replace("-", "_");
        else newEventId = eventId;
        String newEventId2;
        if (newEventId == null) newEventId2 = null;
        else if (newEventId.length() > 40) newEventId2 = newEventId.substring(0, 40);
        else newEventId2 = newEventId;
        this.analytics.logEvent(newEventId2, eventParameters);
    }
}
