/*
 * Serializable immutable pair of a string key and a string value.
 */
package app.push.subscription;

import java.io.Serializable;

public class KeyValue implements Serializable {

    public final String key;

    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
