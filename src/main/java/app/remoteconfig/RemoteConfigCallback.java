/*
 * Answers condition lookups from the live remote config values. A long key is present when its
 * value is non-zero and a string key when its trimmed value is non-empty. Arrays are parsed from
 * the key's string value, giving null when the text is invalid.
 */
package app.remoteconfig;

import android.text.TextUtils;

import org.json.JSONArray;

public class RemoteConfigCallback implements ConditionProcessor.ConditionSource {
    public final RemoteConfigBase controller;

    public RemoteConfigCallback(RemoteConfigBase controller) {
        this.controller = controller;
    }

    @Override
    public boolean getBoolean(String key, boolean isLong) {
        if (isLong) {
            return RemoteConfigUtils.getLong(key) != 0;
        } else {
            return !TextUtils.equals(RemoteConfigUtils.getStringValue(key), "");
        }
    }

    @Override
    public JSONArray getArray(String key) {
        return RemoteConfigUtils.getJsonArray(key);
    }
}
