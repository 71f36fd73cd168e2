/*
 * Wraps a JSON object and reads typed values from it through ConfigReader, which does the key
 * lookup for both getters.
 */
package app.remoteconfig;

import org.json.JSONObject;

public class JsonConfigValue {
    public JSONObject json;
    public ConfigReader reader;
    public JsonConfigValue(JSONObject json, ConfigReader reader) {
        this.json = json;
        this.reader = reader;
    }

    public String getString(String key, String def) {
        return reader.readString(json, key, def);
    }
    /**
     * Accepts a Long as is, any other Number through longValue, and a numeric string parsed as a
     * double and truncated toward zero, so "12.9" gives 12 and "1e3" gives 1000. Any other value,
     * including text that does not parse, yields def.
     */
    public long getLong(String key, long def) {
        Object value = reader.readValue(json, key);
        Long val;
        if (value instanceof Long) {
            val = (Long) value;
        } else if (value instanceof Number) {
            val = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                val = (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                val = null;
            }
        } else {
            val = null;
        }
        return val != null ? val : def;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
