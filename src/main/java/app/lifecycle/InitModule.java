/*
 * Sets up app-wide state when onInit runs. It keeps the application context, gives the user a
 * random number once, registers activity tracking, and hands two callbacks to the UpdateController
 * and LogDirManager singletons. Both callbacks read appContext, so they only work after onInit has
 * assigned it. onInstall records the install time that later install-day counts start from.
 */
package app.lifecycle;

import android.app.Application;
import android.content.Context;

import d.i.a.analytics.ActivityTracker;
import app.support.Logger;
import app.update.UpdateController;
import app.logs.KeyValue;
import app.logs.LogCollector;
import app.logs.LogDirManager;
import app.prefs.DiagnosticsCollector;
import vpn.flatvpn.proxy.unblock.free.R;

import app.prefs.DeviceUtils;
import app.prefs.PrefStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Init app environment preferences and other components here
 */
public class InitModule extends AppModule {
    /**
     * Null until onInit runs; every callback below dereferences it.
     */
    public Context appContext;
    /**
     * Hands the update controller the application context; before onInit this returns null.
     */
    public UpdateController.UpdateListener configCallback = new UpdateController.UpdateListener() {
        @Override
        public Context getContext() {
            return appContext;
        }
    };

    /**
     * The log folder is ".log"; there is no second one. Calling either before onInit sets
     * appContext throws a NullPointerException.
     */
    public LogDirManager.InitParamsCallback initParamsCallback = new LogDirManager.InitParamsCallback() {
        @Override
        public String getLogDirPath() {
            return new File(appContext.getExternalFilesDir(null), ".log").getAbsolutePath();
        }

        @Override
        public String getInfoFilePath() {
            return null;
        }

        @Override
        public List<KeyValue> getFeedbackTypeInfos() {
            // Each key is a fixed identifier and each value is a localized label, so the keys stay
            // the same in every language.
            return Arrays.asList(
                    new KeyValue("cannot_connect", appContext.getString(R.string.feedback_type_cannot_connect)),
                    new KeyValue("slow_speed", appContext.getString(R.string.feedback_type_slow_speed)),
                    new KeyValue("purchase", appContext.getString(R.string.feedback_type_purchase)),
                    new KeyValue("suggestion", appContext.getString(R.string.feedback_type_suggestion)),
                    new KeyValue("other", appContext.getString(R.string.feedback_type_other)));
        }

        @Override
        public String getProductName() {
            return appContext.getString(R.string.app_name);
        }

        @Override
        public LogDirManager.FreshDeskParameter getFreshDeskParameter() {
            return new LogDirManager.FreshDeskParameter("YOUR_FRESHDESK_SUBDOMAIN", "YOUR_FRESHDESK_API_KEY", "YOUR_FRESHDESK_PRODUCT_ID");
        }

        @Override
        public LogCollector getDiagnosticsCollector() {
            // Builds a new collector on each call, bound to the application context.
            return new DiagnosticsCollector(appContext);
        }
    };

    @Override
    public void onInit(Application app) {

        // The application context, not an activity, so it stays valid for the whole process.
        appContext = app.getApplicationContext();

        // init user number
        if (PrefStore.getUserRandomNumber(app) < 0) {
            PrefStore.setUserRandomNumber(app, new Random().nextInt(100));
        }

        app.registerActivityLifecycleCallbacks(new ActivityTracker());

        Logger logger = DeviceUtils.log;

        // Replaces any earlier listener on the shared UpdateController.
        UpdateController.getInstance().listener = configCallback;

        // init log manager
        LogDirManager logDirManager = LogDirManager.getInstance(app);
        LogDirManager.InitParamsCallback callback = this.initParamsCallback;
        // The field is public and can be reassigned, so a null value stops initialization here
        // instead of failing later inside the log manager.
        if (callback == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }
        logDirManager.listener = callback;
        // ready is set only after the listener is assigned.
        logDirManager.ready = true;
    }

    @Override
    public void onBeforeInit(Application app) {

    }

    @Override
    public void onAfterInit(Application app) {

    }

    @Override
    public void onInstall(Application app, int freshInstallVer) {
        // Wall-clock milliseconds; PrefStore.getInstallDays counts days from this value.
        PrefStore.setInstallTime(app, System.currentTimeMillis());
    }
}
