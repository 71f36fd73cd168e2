/*
 * Callback that waits for the excluded-apps load to finish and then ignores the list it is given.
 * Instead it starts the installed-apps query on the same manager and context, and the wrapped
 * callback receives that query's result.
 */
package app.network.server;

import android.content.Context;

import java.util.List;

import app.model.AppInfo;
import app.network.server.ExcludedAppsManager.ExcludedAppsCallback;

/**
         * Forwards to the internal query after initial cache load
         */
        public final class AppsLoadedForwarder implements ExcludedAppsCallback {
          public final ExcludedAppsManager manager;
          public final Context context;
          public final ExcludedAppsCallback callback;

          public AppsLoadedForwarder(ExcludedAppsManager manager, Context context, ExcludedAppsCallback callback) {
            this.manager = manager;
            this.context = context;
            this.callback = callback;
          }

          @Override
          public final void onAppsLoaded(List<AppInfo> apps) {
            manager.queryInstalledApps(context, callback);
          }

        }
