/*
 * Holds one lazily created manager that sends named events to registered analytics trackers and
 * writes each event to a debug log. addTracker puts a tracker in both trackers and
 * activityTrackers and calls its init with the stored application the first time that tracker is
 * seen. sendEvent then calls trackEvent on every tracker in activityTrackers. application must be
 * assigned before sendEvent, which throws IllegalStateException otherwise; addTracker does not
 * check it, so init receives whatever application holds at that moment.
 */
package d.i.a.analytics;

import android.annotation.SuppressLint;
import android.app.Application;

import app.support.Logger;
import d.i.a.analytics.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    public static final Logger LOG;
    @SuppressLint("StaticFieldLeak")
    public static volatile AnalyticsManager instance;
    public Application application;
    public List<Tracker> activityTrackers;
    public List<Tracker> trackers;
    /**
     * Records trackers whose init has already run, so a tracker is initialized at most once, even
     * though it is placed in two lists.
     */
    public List<Tracker> initializedTrackers;

    public AnalyticsManager() {
        this.trackers = new ArrayList<Tracker>();
        this.activityTrackers = new ArrayList<Tracker>();
        this.initializedTrackers = new ArrayList<Tracker>();
    }

    /**
     * Returns true if the tracker was newly added to either list. Adding the same tracker again
     * returns false and skips init. Membership uses contains, so it follows the tracker's equals.
     */
    public boolean addTracker(Tracker tracker) {
        boolean addFlag = false;
        if (!this.trackers.contains(tracker)) {
            addFlag = addFlag || this.trackers.add(tracker);
            if (!this.initializedTrackers.contains(tracker)) {
                tracker.init(this.application);
                this.initializedTrackers.add(tracker);
            }
        }
        if (!this.activityTrackers.contains(tracker)) {
            addFlag = (this.activityTrackers.add(tracker) || addFlag);
            // This check stops a second init when the tracker was just initialized in the branch
            // above.
            if (!this.initializedTrackers.contains(tracker)) {
                tracker.init(this.application);
                this.initializedTrackers.add(tracker);
            }
        }
        return addFlag;
    }

    public void sendEvent(String eventId, Map<String, String> parameters) {
        this.checkApplication();
        // Only activityTrackers receive events. The trackers list is not read here.
        for (Tracker trackHandler : this.activityTrackers) {
            trackHandler.trackEvent(eventId, parameters);
        }
        String parametersText;
        if (parameters == null) {
            parametersText = "null";
        } else {
            StringBuilder builder = new StringBuilder();
            // With more than one entry the text starts on a new line so each "key => value" gets
            // its own line: {a=1} gives "a => 1\n", while {a=1, b=2} gives "\na => 1\nb => 2\n",
            // in the map's iteration order.
            if (parameters.size() > 1) {
                builder.append("\n");
            }
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                builder.append(entry.getKey()).append(" => ").append(entry.getValue()).append("\n");
            }
            parametersText = builder.toString();
        }
        LOG.debug("sendEvent, eventId: " + eventId + ", parameters: " + parametersText);
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once an instance
     * exists, and the second check inside the lock keeps two racing threads from each creating
     * one.
     */
    public static AnalyticsManager getInstance() {
        if (AnalyticsManager.instance == null) {
            synchronized (AnalyticsManager.class) {
                if (AnalyticsManager.instance == null) {
                    AnalyticsManager.instance = new AnalyticsManager();
                }
            }
        }
        return AnalyticsManager.instance;
    }

    public final void checkApplication() {
        if (this.application == null) {
            throw new IllegalStateException("Set application first");
        }
    }

    static {
        LOG = Logger.create(Logger.xorDecode(""));
        AnalyticsManager.instance = null;
    }

    public static class EventParams {
        /**
         * Wraps a single string under the key "value1" in a new mutable map that is ready to pass
         * to sendEvent.
         */
        public static Map<String, String> createValueMap(String data) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("value1", data);
            return parameters;
        }
    }
}
