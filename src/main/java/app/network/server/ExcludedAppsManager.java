/*
 * Loads the package names stored in the excluded_apps table, resolves each to its display label,
 * and caches the result for the life of the process. loadExcludedApps does the synchronous
 * database read and fills both cachedApps and cachedAppSet. getExcludedApps returns the cache
 * directly, or starts a new thread with a Handler bound to the caller's thread. queryInstalledApps
 * likewise starts a thread, handing it the package manager and this app's own package name. The
 * singleton is created lazily through getInstance.
 */
package app.network.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;

import app.database.AppDatabase;
import app.support.Logger;
import app.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExcludedAppsManager {
    public static final Logger logger;
    public static ExcludedAppsManager instance;
    /**
     * Null until the first completed load. Once set, later loads return it without touching the
     * database.
     */
    public List<AppInfo> cachedApps;
    /**
     * Set copy of cachedApps, rebuilt after each database load. Its membership depends on
     * AppInfo's equality.
     */
    public Set<AppInfo> cachedAppSet;

    public final void queryInstalledApps(final Context context, final ExcludedAppsCallback excludedAppsCallback) {
        final PackageManager packageManager = context.getPackageManager();
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        final String packageName = context.getPackageName();
        new Thread(new InstalledAppsTask(this, packageManager, packageName, handler, excludedAppsCallback)).start();
    }

    /**
     * Synchronized so that concurrent callers can't both query the database and overwrite the
     * cache. Callers after the first receive the same list instance.
     */
    public synchronized List<AppInfo> loadExcludedApps(final Context context) {
        if (this.cachedApps != null) {
            return this.cachedApps;
        }
        final PackageManager packageManager = context.getPackageManager();
        final ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        final Cursor query = new AppDatabase(context).database.getReadableDatabase()
                .query("excluded_apps", null, null, null, null, null, "added_time_utc DESC", null);
        query.getColumnIndex("_id");
        final int columnIndex = query.getColumnIndex("package_name");
        query.getColumnIndex("added_time_utc");
        try {
            if (query != null && query.moveToFirst()) {
                do {
                    final String string = query.getString(columnIndex);
                    final AppInfo appInfo = new AppInfo(string);
                    try {
                        // A package that is no longer installed throws NameNotFoundException. It
                        // is logged and left out, so the list can be shorter than the table.
                        appInfo.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(string, 0)).toString());
                        list.add(appInfo);
                    }
                    catch (PackageManager.NameNotFoundException ex) {
                        ExcludedAppsManager.logger.errorThrowable(ex);
                    }
                } while (query != null && query.moveToNext());
            }
        }
        catch (Throwable t) {
            if (query != null) {
                try {
                    query.close();
                }
                catch (Throwable closeError) {
                    t.addSuppressed(closeError);
                }
            }
            throw t;
        }
        if (query != null) {
            query.close();
        }
        // The list is assigned first and the set is then rebuilt from it, so both end up holding
        // the same entries.
        this.cachedApps = list;
        this.cachedAppSet.clear();
        this.cachedAppSet.addAll(this.cachedApps);
        return this.cachedApps;
    }

    public static ExcludedAppsManager getInstance() {
        if (ExcludedAppsManager.instance == null) {
            synchronized (ExcludedAppsManager.class) {
                if (ExcludedAppsManager.instance == null) {
                    ExcludedAppsManager.instance = new ExcludedAppsManager();
                }
            }
        }
        return ExcludedAppsManager.instance;
    }

    public void getExcludedApps(final Context context, final ExcludedAppsCallback excludedAppsCallback) {
        // On a cache hit the callback runs immediately on the caller's thread. Otherwise the load
        // runs on a new thread with a Handler for the calling thread.
        if (this.cachedApps != null) {
            excludedAppsCallback.onAppsLoaded(this.cachedApps);
            return;
        }
        new Thread(new ExcludedAppsLoadTask(this, context, new Handler(), excludedAppsCallback)).start();
    }

    static {
        logger = Logger.forClass(ExcludedAppsManager.class);
    }

    public ExcludedAppsManager() {
        this.cachedAppSet = new HashSet<AppInfo>();
    }

    public interface ExcludedAppsCallback {
        void onAppsLoaded(final List<AppInfo> p0);
    }
}
