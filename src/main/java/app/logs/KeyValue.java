/*
 * Plain mutable pair of strings, key and value, held in public fields.
 */
package app.logs;

public class KeyValue {
    public String key;
    public String value;
    public KeyValue(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }
}
