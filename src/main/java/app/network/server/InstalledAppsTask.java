/*
 * Collects every activity that answers the launcher intent and keeps each one whose app is not in
 * the manager's cachedAppSet and whose package is not excludedPackage, compared without regard to
 * case. Each kept app gets its label, and the list is then sorted. The sorted list is posted to
 * the handler, so the callback runs on that handler's thread.
 */
package app.network.server;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.AppInfo;
import app.network.server.ExcludedAppsManager.ExcludedAppsCallback;

/**
         * Collects the launcher apps that are neither cached nor the excluded package,
         * sorts them and delivers them through the handler.
         */
        public final class InstalledAppsTask implements Runnable {
          public final ExcludedAppsManager manager;
          public final PackageManager packageManager;
          public final String excludedPackage;
          public final Handler handler;
          public final ExcludedAppsCallback callback;


          public InstalledAppsTask(ExcludedAppsManager manager,
              PackageManager packageManager, String excludedPackage,
              Handler handler, ExcludedAppsCallback callback) {
            this.manager = manager;
            this.packageManager = packageManager;
            this.excludedPackage = excludedPackage;
            this.handler = handler;
            this.callback = callback;
          }

          @Override
          public final void run() {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            ArrayList<AppInfo> apps = new ArrayList<>(resolveInfos.size());
            for (ResolveInfo info : resolveInfos) {
              AppInfo app = new AppInfo(info.activityInfo.packageName);
              // contains relies on AppInfo's equals for an AppInfo built from the package name
              // alone. Only the cached set is checked, not the list being built, so an app with
              // two launcher activities gives two entries.
              if (!manager.cachedAppSet.contains(app) && !excludedPackage.equalsIgnoreCase(app.packageName)) {
                app.setAppName(packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString());
                apps.add(app);
              }
            }
            // The order is AppInfo's natural ordering from its Comparable implementation.
            Collections.sort(apps);
            // The list is not changed after this post, so the lambda can capture it.
            handler.post(() -> callback.onAppsLoaded(apps));
          }
        }
