/*
 * Stores, for each permission group, whether the user chose to always deny it, in one static
 * preferences store named "runtime_permission".
 */
package app.permission.runtime;

import android.content.Context;

import app.support.Prefs;
import app.common.core.permission.model.PermissionGroup;

/**
 * Permission request preferences
 */
public class PermissionPrefs {
    public final static Prefs preferences = new Prefs("runtime_permission");

    public static boolean isChooseAlwaysDenied(Context context, PermissionGroup permissionGroup, boolean defValue) {
        // The key is the fixed prefix plus the group's keySuffix, so each group keeps its own
        // flag. Both methods must build the key the same way.
        return preferences.getBoolean(context, "choose_always_denied_" + permissionGroup.keySuffix, defValue);
    }

    public static boolean setChooseAlwaysDenied(Context context, PermissionGroup permissionGroup, boolean value) {
        return preferences.putBoolean(context, "choose_always_denied_" + permissionGroup.keySuffix, value);
    }
}
