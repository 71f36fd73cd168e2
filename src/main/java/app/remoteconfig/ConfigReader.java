/*
 * Looks up a key inside a JSON object taken from remote config. When the "com_ConditionEnabled"
 * flag is on it tries the condition rules first, then it falls back to the plain key or to its
 * language and region suffixed variants. The one condition processor is reused, and its source is
 * swapped to the current JSON object on each lookup, so lookups through one reader share that
 * state. readString builds on readValue by turning any non-null result into text.
 */
package app.remoteconfig;

import android.text.TextUtils;

import org.json.JSONObject;

import app.support.Logger;
import app.common.core.market.util.DensityUtils;

public class ConfigReader {
    public ClientInfo config;
    public ConditionProcessor fallbackReader;
    public String language;
    public RandomizedConfigValue source;

    public ConfigReader(RandomizedConfigValue source, ClientInfo conf) {
        Logger.create("ThJSONObjectReader");
        this.config = conf;
        this.source = source;
        // The lower-cased language is captured once at construction, so a later locale change does
        // not reach suffixed lookups made through this reader.
        this.language = DensityUtils.getLocale().getLanguage().toLowerCase();
        this.fallbackReader = new ConditionProcessor(conf);
    }

    public Object readValue(JSONObject json, String key) {
        String[] keys = {key};
        Object result = null;
        if (json != null) {
            if (RemoteConfigManager.getInstance().isEnabled("com_ConditionEnabled")) {
                fallbackReader.conditionSource = new JsonConfigSource(this, json);
                String conditionKey = fallbackReader.getConditionKey(new ConfigKey(null, keys, null));
                if (!TextUtils.isEmpty(conditionKey)) {
                    ConditionProcessor processor = fallbackReader;
                    result = processor.getValueByCondition(conditionKey, new ObjectValueExtractor(processor));
                }
            }
            // Key resolution runs when conditions are switched off, give no condition key, or
            // yield null.
            if (result == null) {
                ConfigKey cfgKey;
                // The plain key is used only when the postfix-disabled flag is on and this JSON
                // object does not opt back in. Otherwise suffixes are tried, for example language
                // "en" and region "US" give the candidates "en_US", "en" and "US".
                if ((RemoteConfigManager.getInstance().isEnabled("com_LanguageRegionPostfixDisabled") &&
                        !json.optBoolean("LanguageRegionPostfixEnabled"))) {
                    cfgKey = new ConfigKey(null,
                            keys);
                } else {
                    cfgKey = new PostfixedKeys(null,
                            keys, language, config.region);
                }
                String k = ConfigKeyResolver.resolveKey(
                        cfgKey, new JsonKeyPresence(this, json), false, false);
                // An empty resolved name means no candidate exists in the object, so the result
                // stays null.
                if (!TextUtils.isEmpty(k)) {
                    result = json.opt(k);
                }
            }
        }
        return result;
    }

    public String readString(JSONObject json, String key, String defaultValue) {
        Object o = readValue(json, key);
        String result = null;
        // Numbers and booleans are converted with String.valueOf, and a JSON null becomes the text
        // "null". The default is returned only when nothing was found.
        if (o instanceof String) {
            result = (String) o;
        } else if (o != null) {
            result = String.valueOf(o);
        }
        if (result != null) {
            return result;
        }
        return defaultValue;
    }
}
