/*
 * Removes one app from the excluded apps, in the same way AddExcludedAppTask adds one. The cached
 * set decides whether there is anything to delete, the excluded_apps row is deleted by package
 * name, and both caches drop the app only when at least one row was removed. The outcome always
 * goes back through a RemoveAppResultNotifier posted to the handler.
 */
package app.vpn.callback;

import android.content.Context;
import android.os.Handler;

import java.util.Objects;

import app.database.AppDatabase;
import app.model.AppInfo;
import app.network.server.ExcludedAppsManager;
import app.ui.contract.AppListView;

import app.support.Logger;
import d.i.a.db.DatabaseOwner;

import vpn.xnetwork.main.ui.presenter.BypassModePresenter;

public final class RemoveExcludedAppTask implements Runnable {
    public final BypassModePresenter presenter;
    public final AppListView view;
    public final AppInfo app;
    public final Handler handler;

    public RemoveExcludedAppTask(BypassModePresenter presenter, AppListView view, AppInfo app, Handler handler) {
        this.presenter = presenter;
        this.view = view;
        this.app = app;
        this.handler = handler;
    }

    @Override
    public final void run() {
        BypassModePresenter presenter = this.presenter;
        AppInfo app = this.app;
        Handler handler = this.handler;
        Objects.requireNonNull(presenter);
        ExcludedAppsManager manager = ExcludedAppsManager.getInstance();
        // Only the context is taken from the captured view. The result goes to whatever view the
        // presenter holds when the notifier runs.
        Context context = view.getContext();
        boolean contains = manager.cachedAppSet.contains(app);
        boolean success = false;
        if (!contains) {
            Logger logger = ExcludedAppsManager.logger;
            String message = "App not in excluded apps set";
            logger.debug(message);
        } else {
            DatabaseOwner databaseOwner = new AppDatabase(context);
            String packageName = app.packageName;
            // delete returns the number of rows removed. Zero means there was no row for this
            // package, which is logged and reported as failure while the caches stay as they were.
            if (databaseOwner.database.getWritableDatabase().delete("excluded_apps", "package_name=?", new String[]{packageName}) > 0) {
                manager.cachedApps.remove(app);
                manager.cachedAppSet.remove(app);
                success = true;
            } else {
                ExcludedAppsManager.logger.debug("Fail to remove excluded app, app: " + app);
            }
        }
        handler.post(new RemoveAppResultNotifier(presenter, success, app));
    }
}
