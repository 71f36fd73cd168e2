package app.remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exposes a JSONObject to the condition processor as a ConditionSource. Array lookups use
 * optJSONArray, which yields null when the key is absent or not an array.
 */
public class JsonConfigSource implements ConditionProcessor.ConditionSource {
    public final JSONObject json;

    public JsonConfigSource(ConfigReader reader, JSONObject json) {
        this.json = json;
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return json.has(key);
    }

    @Override
    public JSONArray getArray(String key) {
        return json.optJSONArray(key);
    }
}
