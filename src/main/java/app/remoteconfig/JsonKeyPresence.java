/*
 * Treats a candidate key as present when the wrapped JSON object has it, even with a JSON null
 * value.
 */
package app.remoteconfig;

import org.json.JSONObject;

public class JsonKeyPresence implements ConfigKeyResolver.KeyChecker {
    public final JSONObject json;

    public JsonKeyPresence(ConfigReader reader, JSONObject json) {
        this.json = json;
    }

    @Override
    public boolean check(String key, boolean numeric) {
        return json.has(key);
    }
}
