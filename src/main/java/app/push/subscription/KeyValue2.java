/*
 * Immutable pair of a key string and a value string.
 */
package app.push.subscription;

public class KeyValue2 {
    public final String key;
    public final String value;

    public KeyValue2(String key2, String value2) {
        this.key = key2;
        this.value = value2;
    }
}
