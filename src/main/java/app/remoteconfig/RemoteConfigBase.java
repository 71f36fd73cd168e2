/*
 * Reads typed values from remote config. The raw string for a key comes from the condition rules
 * first, and otherwise from the first candidate key that exists in the fetched values. getString
 * and getRawJSONObject build on that raw string; the latter parses JSON, retries after
 * URL-decoding, and caches the result by key name. The getters return their default until ready is
 * set, and isEnabled also needs the remote config utilities to be ready. fallbackReader,
 * valueReader, configSource and jsonReader must be assigned before use, since getRawString
 * dereferences them without null checks.
 */
package app.remoteconfig;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.Logger;

public class RemoteConfigBase extends ConfigAccessor {
    public static final Logger logger = Logger.create(Logger.xorDecode(""));
    public ClientInfo clientInfo;
    public ConfigReader jsonReader;
    public volatile ConditionProcessor fallbackReader;
    /**
     * Both caches are keyed by ConfigKey.toString() and use plain HashMaps without locking;
     * EventSender clears them before each refresh pass.
     */
    public Map<String, JsonConfigValue> jsonObjects = new HashMap<>();
    public Map<String, JsonArrayValue> jsonArrays = new HashMap<>();
    public volatile RandomizedConfigValue configSource;
    public volatile ConfigKeyResolver valueReader;
    public volatile ConfigValues configHelper;

    /**
     * Checked by isEnabled, getRawJSONObject, getString and refreshFromServer; getRawString and
     * getFromPath do not check it.
     */
    public volatile boolean ready = false;

    @Override
    public boolean isEnabled(String key) {
        if (!ready) {
            logger.warn("getBoolean. RemoteConfigController is not ready, return default");
            return false;
        }
        if (!RemoteConfigUtils.isReady()) {
            RemoteConfigUtils.logger.info("Frc is not ready, key:" + key);
            return false;
        }
        // Boolean lookup on the Frc values: active config first, then defaults
        String mappedKey = RemoteConfigUtils.mapTestKey(key);
        return RemoteConfigUtils.frc.getBoolean(mappedKey);
    }

    // Walks nested JSON objects along the path and reads the last segment as a string.
    public final String getFromPath(JsonConfigValue initialObj, String[] path, int start) {

        // The path needs at least two segments. For ["a","b","c"] starting at 1, "b" is read as an
        // object and the call recurses with start 2, where "c" is read as a string.
        if (path.length < 2 || start >= path.length) {
            return null;
        }
        if (start == path.length - 1) {
            return initialObj.getString(path[start], null);
        }
        // Every nested level uses the same reader, so condition and postfix rules apply at each
        // depth.
        ConfigReader reader = initialObj.reader;
        Object value = reader.readValue(initialObj.json, path[start]);
        JSONObject nextObj = value instanceof JSONObject ? (JSONObject) value : null;
        // A missing segment, or one whose value is not an object, ends the walk with null.
        if (nextObj == null) {
            return null;
        }
        return getFromPath(new JsonConfigValue(nextObj, reader), path, start + 1);
    }

    public JsonConfigValue getRawJSONObject(ConfigKey name, JsonConfigValue defualtValue) {
        if (!ready) {
            logger.warn("getRawJSONObject. RemoteConfigController is not ready, return default");
            return defualtValue;
        }
        String value = getRawString(name);
        if (TextUtils.isEmpty(value))
            return defualtValue;
        // The cache is consulted only after the raw string is non-empty, so a key whose value is
        // now empty returns the default even if an older parsed object is cached.
        String key = name.toString();
        if (jsonObjects.containsKey(key)) {
            return jsonObjects.get(key);
        }
        JSONObject obj;
        try {
            obj = new JSONObject(value);
        } catch (JSONException e) {
            try {
                // Text that is not valid JSON is retried as URL-encoded UTF-8; if that also fails,
                // the default is returned and nothing is cached.
                obj = new JSONObject(URLDecoder.decode(value, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e2) {
                logger.errorThrowable(e);
                return defualtValue;
            }
        }
        JsonConfigValue result = new JsonConfigValue(obj, jsonReader);
        jsonObjects.put(key, result);
        return result;
    }

    public final String getRawString(ConfigKey key) {
        String value = null;
        // A non-empty result from the condition rules takes precedence over the plain key lookup.
        String condition = fallbackReader.getConditionKey(key);
        if (!TextUtils.isEmpty(condition)) {
            ConditionProcessor processor = fallbackReader;
            value = processor.getValueByCondition(condition, new StringValueExtractor(processor));
        }

        if (TextUtils.isEmpty(value)) {
            String valueKey = ConfigKeyResolver.resolveKey(key, valueReader.checker, false, false);
            // When no candidate key is present in the fetched values, null is returned.
            if (!TextUtils.isEmpty(valueKey)) {
                value = RemoteConfigUtils.getStringValue(valueKey);
            } else {
                return null;
            }
        }
        return value;
    }

    public String getString(ConfigKey name, String defualtValue) {
        if (!ready) {
            logger.warn("getString. RemoteConfigController is not ready, return default. Key: " + name + ", defaultValue:" + defualtValue);
            return defualtValue;
        }

        String value = getRawString(name);
        if (!TextUtils.isEmpty(value)) {
            RandomizedConfigValue source = configSource;
            // A value that configSource reports as a default marker yields the caller's default.
            // Any other value is trimmed and passed through resolveOptions.
            return !source.isDefaultValue(value) ? source.resolveOptions(value.trim()) : defualtValue;
        }
        return defualtValue;
    }

    public void refreshFromServer() {
        if (!ready) {
            logger.debug("Not ready. Skip refreshFromServer");
            return;
        }

        // The fetch starts only once Frc is initialized; otherwise the call does nothing.
        if (RemoteConfigUtils.isReady() && RemoteConfigUtils.frc != null) {
            RemoteConfigUtils.fetchAndActivate();
        }
    }

    /**
     * A long key counts as present when its value is non-zero, and a string key when its trimmed
     * value differs from the empty string.
     */
    public final ConfigKeyResolver.KeyChecker settingsListener = new ConfigKeyResolver.KeyChecker() {
        @Override
        public boolean check(String key, boolean isLong) {
            if (isLong) {
                return RemoteConfigUtils.getLong(key) != 0;
            } else {
                return !TextUtils.equals(RemoteConfigUtils.getStringValue(key), "");
            }
        }
    };
}
