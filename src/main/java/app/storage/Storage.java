/*
 * Key-value storage of strings and byte arrays; SharedPrefsStorage implements it over Android
 * shared preferences.
 */
package app.storage;

public interface Storage {
    boolean contains(String key);

    String getString(String key);

    void putString(String key, String value);

    byte[] getBytes(String key);

    void putBytes(String key, byte[] value);

    void remove(String key);

    Iterable<String> keys();

    int size();
}
