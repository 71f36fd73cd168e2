/*
 * Runnable that ExcludedAppsLoadTask posts after rebuilding the cache. It hands the callback the
 * manager's cachedApps list as it stands when the runnable runs, not as it was when it was posted.
 */
package app.network.server;

import app.network.server.ExcludedAppsManager.ExcludedAppsCallback;

/**
         * deliver the appInfo List on UI thread.
         */
        public final class ExcludedAppsDeliverTask implements Runnable {
          public final ExcludedAppsManager manager;
          public final ExcludedAppsCallback callback;

          public ExcludedAppsDeliverTask(ExcludedAppsManager manager, ExcludedAppsCallback callback) {
            this.manager = manager;
            this.callback = callback;
          }

          @Override
          public final void run() {
            callback.onAppsLoaded(manager.cachedApps);
          }
        }
