package app.network.server;

import android.content.Context;
import android.os.Handler;

import app.network.server.ExcludedAppsManager.ExcludedAppsCallback;

/**
         * async load the List<AppInfo> in a worker thread
         */
        public final class ExcludedAppsLoadTask implements Runnable {
          public final ExcludedAppsManager manager;
          public final Context context;
          public final Handler handler;
          public final ExcludedAppsCallback callback;

          public ExcludedAppsLoadTask(ExcludedAppsManager manager, Context context, Handler handler, ExcludedAppsCallback callback) {
            this.manager = manager;
            this.context = context;
            this.handler = handler;
            this.callback = callback;
          }

          @Override
          public final void run() {
            // Runs off the UI thread; the set is rebuilt from the list so both hold the same apps
            // before delivery.
            // Under the manager's lock, as in loadExcludedApps, so that two loads at once don't
            // fill the set together.
            synchronized (manager) {
              manager.cachedApps = manager.loadExcludedApps(context);
              manager.cachedAppSet.clear();
              manager.cachedAppSet.addAll(manager.cachedApps);
            }
            // Delivery is posted so the callback runs on the handler's thread.
            handler.post(new ExcludedAppsDeliverTask(manager, callback));
          }

        }
