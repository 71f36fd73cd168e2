/*
 * After a remote config refresh, reads the key list under "com_SendEventKeys" and looks up each
 * key's current value. Each one is reported as an analytics event named key, hyphen, value, and
 * then every application module is told that config was updated. The key list is parsed as a JSON
 * array, with a retry after URL-decoding. The manager's parsed JSON caches are emptied first so
 * that the lookups parse the new values. While the manager is not ready nothing happens, not even
 * the module callbacks.
 */
package app.remoteconfig;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import d.i.a.analytics.AnalyticsManager;
import app.startup.AppHolder;
import app.lifecycle.AppLifecycle;

public class EventSender implements RemoteConfigUtils.UpdateListener {
    public final ConfigMarker settings;

    public EventSender(RemoteConfigProvider app, ConfigMarker settings) {
        this.settings = settings;
    }

    public void sendEvents() {
        RemoteConfigProvider.logger.info("");
        // The cast runs before the readiness check, so the settings passed to the constructor must
        // be a ConfigSourceHolder; its store is needed at the end.
        ConfigSourceHolder holder = (ConfigSourceHolder) this.settings;
        if (!RemoteConfigManager.getInstance().ready) {
            return;
        }
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        // Clearing both caches drops objects parsed from the previous config, so that this pass
        // and later reads parse the freshly activated values.
        manager.jsonObjects.clear();
        manager.jsonArrays.clear();

        ConfigKey sendEventKeys = manager.createSimpleKey("com_SendEventKeys");
        String[] keys = null;
        if (!manager.ready) {
            RemoteConfigBase.logger.warn("getStringArray. RemoteConfigController is not ready, return default. Key: " + sendEventKeys);
        } else {
            // Reads the key list as a JSON array, cached by key
            JsonArrayValue arrayValue = null;
            if (!manager.ready) {
                RemoteConfigBase.logger.warn("getJsonArray. RemoteConfigController is not ready, return default");
            } else {
                String raw = manager.getRawString(sendEventKeys);
                // An absent or empty value leaves arrayValue null, so no events are sent.
                if (TextUtils.isEmpty(raw)) {
                    RemoteConfigBase.logger.warn("getJsonArray. json array str is null");
                } else {
                    String cacheKey = sendEventKeys.toString();
                    if (manager.jsonArrays.containsKey(cacheKey)) {
                        RemoteConfigBase.logger.info("getJsonArray. get from cache");
                        arrayValue = manager.jsonArrays.get(cacheKey);
                    } else {
                        JSONArray array;
                        try {
                            array = new JSONArray(raw);
                        } catch (JSONException e) {
                            // Text that is not valid JSON is retried as URL-encoded UTF-8. If both
                            // attempts fail the array stays null and nothing is cached.
                            try {
                                array = new JSONArray(URLDecoder.decode(raw, "UTF-8"));
                            } catch (JSONException | UnsupportedEncodingException e2) {
                                RemoteConfigBase.logger.errorThrowable(e);
                                array = null;
                            }
                        }
                        if (array != null) {
                            arrayValue = new JsonArrayValue(array, manager.jsonReader);
                            manager.jsonArrays.put(cacheKey, arrayValue);
                        }
                    }
                }
            }

            if (arrayValue != null) {
                RandomizedConfigValue source = manager.configSource;
                JSONArray array = arrayValue.array;
                if (array != null) {
                    ArrayList<String> list = new ArrayList<>();
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry goes through getRangedValue and then resolveOptions of
                            // the config source, and entries that come back empty are dropped.
                            String value = source.getRangedValue(array.getString(i));
                            if (!TextUtils.isEmpty(value)) {
                                list.add(source.resolveOptions(value));
                            }
                        }
                        keys = list.toArray(new String[0]);
                    } catch (JSONException e) {
                        RandomizedConfigValue.logger.errorThrowable(e);
                        keys = null;
                    }
                }
            }
        }

        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                String value = "null";
                // A dotted key such as "a.b.c" reads the remote JSON object named "a", walks into
                // "b" and reads "c" as a string.
                if (key.contains(".")) {
                    String[] path = key.split("\\.");
                    // A key like "a." splits into the single segment "a", because split drops
                    // trailing empty strings, so it is skipped.
                    if (path.length < 2) {
                        continue;
                    }
                    JsonConfigValue root = manager.getRawJSONObject(manager.createSimpleKey(path[0]), null);
                    if (root != null) {
                        // If the path cannot be walked, value becomes null and the event is still
                        // sent with the text "null".
                        value = manager.getFromPath(root, path, 1);
                    }
                } else {
                    // A missing key reports the text "null" as its value.
                    value = manager.getString(manager.createSimpleKey(key), "null");
                }
                // For example, key "a.b" with value "1" sends the event "a.b-1".
                AnalyticsManager.getInstance().sendEvent(key + "-" + value, null);
            }
        } else {
            RemoteConfigBase.logger.info("No Event for KeyValues to send");
        }

        // Modules are notified whether or not any events were sent, provided the manager was
        // ready.
        AppHolder appHolder = (AppHolder) holder.store;
        for (AppLifecycle listener : appHolder.application.modules) {
            listener.onRemoteConfigUpdated(appHolder.application);
        }
    }
}
