/*
 * Reads and writes named keys in the "main" SharedPreferences file. Getters open the file directly
 * and return a fixed default when a key is missing. Setters use the shared Prefs helper's editor,
 * commit with apply, and return false only when no editor is available. getPseudoUserId and
 * getInstallDays derive their values instead of only reading them.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.Logger;
import app.support.Prefs;

import java.util.UUID;

/**
 * Accessors for the "main" preferences
 */
public class PrefStore {
    /**
     * Shared helper for the "main" file; every setter and getPseudoUserId get their editor from
     * it.
     */
    public static final Prefs store = new Prefs("main");

    public static String getCustomDnsList(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getString("custom_dns_list", null) : null;
    }

    public static boolean setCustomDnsList(Context context, String dns) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString("custom_dns_list", dns);
        // apply writes to disk asynchronously, so true means the change was queued and is visible
        // in memory, not that it is already on disk.
        editor.apply();
        return true;
    }

    public static String getFakeRegion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getString("fake_region", null) : null;
    }

    public static boolean setFakeRegion(Context context, String region) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString("fake_region", region);
        editor.apply();
        return true;
    }

    public static String getGaid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getString("gaid", null) : null;
    }

    public static boolean setGaid(Context context, String gaid) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString("gaid", gaid);
        editor.apply();
        return true;
    }

    public static long getInstallTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        // 0 when the key was never written.
        return sharedPreferences != null ? sharedPreferences.getLong("install_time", 0L) : 0L;
    }

    public static boolean setInstallTime(Context context, long value) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong("install_time", value);
        editor.apply();
        return true;
    }

    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getString("language", null) : null;
    }

    public static boolean isAppModeEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getBoolean("app_mode_enabled", false) : false;
    }

    public static boolean isDebugEnabled(Context context) {
        Logger log = DeviceUtils.log;
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getBoolean("debug_enabled", false) : false;
    }

    public static boolean setLastSelectedServer(Context context, String jsonStr) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString("last_selected_server", jsonStr);
        editor.apply();
        return true;
    }

    public static String getPseudoUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        // Created lazily: when no id is stored, a random UUID is made and saved.
        String userId = null;
        if (sharedPreferences != null) {
            userId = sharedPreferences.getString("pseudo_user_id", null);
        }
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = store.openEditor(context);
            // Without an editor the new id is not stored, so each later call returns a different
            // UUID.
            if (editor != null) {
                editor.putString("pseudo_user_id", userId);
                editor.apply();
            }
        }
        return userId;
    }

    public static int getLaunchTimes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        return sharedPreferences != null ? sharedPreferences.getInt("launch_times", 0) : 0;
    }

    public static boolean setLaunchTimes(Context context, int times) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt("launch_times", times);
        editor.apply();
        return true;
    }

    public static boolean setVersionCode(Context context, int version) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt("version_code", version);
        editor.apply();
        return true;
    }

    public static boolean setFreshInstallVersionCode(Context context, int version) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt("fresh_install_version_code", version);
        editor.apply();
        return true;
    }

    public static long getTbTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        // 0 means unset; AppInfoPrinter treats that as still in trial.
        return sharedPreferences != null ? sharedPreferences.getLong("tb_time", 0L) : 0L;
    }

    public static boolean setTbTime(Context context, long time) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong("tb_time", time);
        editor.apply();
        return true;
    }

    public static int getInstallDays(Context context) {
        // 86400000 ms.
        long one_day = 24 * 3600 * 1000L;
        // Integer division plus one makes the install day day 1; 36 hours after install gives 1 +
        // 1 = 2. An install time in the future gives 1 or less and is raised to 1. If install_time
        // was never written, the count runs from the epoch and is very large.
        return Math.max((int) ((System.currentTimeMillis() - PrefStore.getInstallTime(context)) / one_day + 1), 1);
    }

    public static int getUserRandomNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        // -1 marks the value as unset; InitModule draws a number when it sees a negative.
        return sharedPreferences != null ? sharedPreferences.getInt("user_random_number", -1) : -1;
    }

    public static boolean setUserRandomNumber(Context context, int number) {
        SharedPreferences.Editor editor = store.openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt("user_random_number", number);
        editor.apply();
        return true;
    }
}
