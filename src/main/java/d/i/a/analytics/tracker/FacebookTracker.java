/*
 * Sends events to Facebook App Events. init sets the app id, initializes the SDK with the stored
 * context, activates app event logging, and sets a user id when one is present. trackEvent creates
 * a logger for each call and copies the string parameters into a Bundle. Exceptions from the SDK
 * in either method are logged and not rethrown, so analytics failures never reach callers.
 */
package d.i.a.analytics.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import app.support.Logger;

import java.util.HashMap;
import java.util.Map;

public class FacebookTracker extends AbstractTracker {
    public static final Logger LOG = Logger.create("FacebookTrackHandler");
    /**
     * Set to null in the constructor, so init calls setUserID only if a value is assigned to this
     * public field before init runs.
     */
    public String userId;
    public String appId;
    public Context context;

    public FacebookTracker(Context context, String appId, String projectToken) {
        new HashMap<String, String>();
        this.context = context;
        this.appId = appId;
        this.userId = null;
    }

    @Override
    public void init(Application application) {
        try {
            FacebookSdk.setApplicationId(this.appId);
            FacebookSdk.sdkInitialize(this.context);
            AppEventsLogger.activateApp(application, null);
            if (!TextUtils.isEmpty(this.userId)) {
                AppEventsLogger.setUserID(this.userId);
            }
        } catch (Exception e) {
            LOG.errorWithThrowable("Facebook Init error:", e);
        }
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> parameters) {
        try {
            // A new logger is created from the stored context on every event, not kept between
            // calls.
            AppEventsLogger eventLogger = AppEventsLogger.newLogger(this.context);
            Bundle eventParameters = null;
            // A null map sends a null Bundle, which logs the event without parameters.
            if (parameters != null) {
                eventParameters = new Bundle();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    eventParameters.putString(entry.getKey(), entry.getValue());
                }
            }
            eventLogger.logEvent(eventId, eventParameters);
        } catch (Exception e) {
            LOG.errorWithThrowable("Facebook EventLog error:", e);
        }
    }
}
