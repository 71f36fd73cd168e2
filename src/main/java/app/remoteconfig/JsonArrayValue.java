package app.remoteconfig;

import org.json.JSONArray;

/**
 * A JSON array from remote config with the reader that resolves its values.
 */
public class JsonArrayValue {
    public final JSONArray array;
    /**
     * Kept with the array so its values resolve through this reader.
     */
    public final ConfigReader reader;

    public JsonArrayValue(JSONArray array, ConfigReader reader) {
        this.array = array;
        this.reader = reader;
    }
}
