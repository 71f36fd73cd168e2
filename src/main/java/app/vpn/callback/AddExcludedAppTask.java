/*
 * Adds one app to the excluded apps and is meant to run off the handler's thread. It checks the
 * manager's cached set, inserts a row into the excluded_apps table, and on success adds the app to
 * both in-memory caches. Whatever the outcome, it posts an AddAppResultNotifier to the handler, so
 * the view learns the result and index on that thread.
 */
package app.vpn.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import java.util.Objects;

import app.database.AppDatabase;
import app.model.AppInfo;
import app.network.server.ExcludedAppsManager;
import app.ui.contract.BypassModeView;

import app.support.Logger;
import d.i.a.db.DatabaseOwner;

import vpn.xnetwork.main.ui.presenter.AddAppToBypassPresenter;

public final class AddExcludedAppTask implements Runnable {
    public final AddAppToBypassPresenter presenter;
    public final BypassModeView view;
    public final AppInfo app;
    public final Handler handler;
    public final int index;

    public AddExcludedAppTask(AddAppToBypassPresenter presenter, BypassModeView view, AppInfo app, Handler handler, int index) {
        this.presenter = presenter;
        this.view = view;
        this.app = app;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public final void run() {
        AddAppToBypassPresenter presenter = this.presenter;
        BypassModeView view = this.view;
        AppInfo app = this.app;
        Handler handler = this.handler;
        int index = this.index;
        Objects.requireNonNull(presenter);
        ExcludedAppsManager manager = ExcludedAppsManager.getInstance();
        Context context = view.getContext();
        // An app already in the cached set is not inserted again, and success stays false, so the
        // view is told the add did not happen.
        boolean contains = manager.cachedAppSet.contains(app);
        boolean success = false;
        Logger logger;
        String message;
        if (contains) {
            logger = ExcludedAppsManager.logger;
            message = "App already in excluded apps set";
            logger.debug(message);
        } else {
            DatabaseOwner databaseOwner = new AppDatabase(context);
            String packageName = app.packageName;
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            // currentTimeMillis counts milliseconds since the epoch, which is UTC whatever the
            // device time zone.
            values.put("added_time_utc", Long.valueOf(System.currentTimeMillis()));
            // insert returns the new row id, or -1 on error, so only a positive id counts as
            // success. The caches change only after the row exists, which keeps them in line with
            // the table.
            if (databaseOwner.database.getWritableDatabase().insert("excluded_apps", null, values) > 0L) {
                // Both the list and the set are updated, and the set is what answers the contains
                // check above.
                manager.cachedApps.add(app);
                manager.cachedAppSet.add(app);
                success = true;
            } else {
                logger = ExcludedAppsManager.logger;
                message = "Fail to add excluded app, app: " + app;
                logger.debug(message);
            }
        }
        // Report the result back on the handler's thread
        handler.post(new AddAppResultNotifier(presenter, success, app, index));
    }
}
