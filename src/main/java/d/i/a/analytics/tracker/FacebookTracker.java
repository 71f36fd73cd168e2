package d.i.a.analytics.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import d.d.f0.c_2;
import d.d.f0.d_2;
import d.d.f0.n;
import d.d.f0.q;
import d.d.k_2;
import app.support.Logger;

import java.util.HashMap;
import java.util.Map;

public class FacebookTracker extends AbstractTracker {
    public static final Logger LOG = Logger.create("FacebookTrackHandler");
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
            k_2.c = this.appId;
            k_2.i(this.context);
            q.a(application, null);
            if (!TextUtils.isEmpty(this.userId)) {
                String userId = this.userId;
                if (!d_2.d_5) {
                    Log.w(d_2.a, "initStore should have been called before calling setUserID");
                    d_2.a();
                }
                if (q.c == null) {
                    q.c();
                }
                q.c.execute(new c_2(userId));
            }
        } catch (Exception e) {
            LOG.errorWithThrowable("Facebook Init error:", e);
        }
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> parameters) {
        try {
            n eventLogger = n.b(this.context);
            Bundle eventParameters = null;
            if (parameters != null) {
                eventParameters = new Bundle();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    eventParameters.putString(entry.getKey(), entry.getValue());
                }
            }
            eventLogger.a.e(eventId, eventParameters);
        } catch (Exception e) {
            LOG.errorWithThrowable("Facebook EventLog error:", e);
        }
    }
}
