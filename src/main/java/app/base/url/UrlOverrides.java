package app.base.url;

import java.util.HashMap;
import java.util.Map;

import app.storage.Storage;
import app.util.AppUtils;

/**
 * Server URLs set on the device in place of the configured ones (key: config key, value: URL),
 * kept in the "urloverrides" storage.
 */
public class UrlOverrides {

    public static final String STORAGE_NAME = "urloverrides";
    public static UrlOverrides instance;

    public final Map<String, String> values = new HashMap<>();

    public static synchronized UrlOverrides getInstance() {
        if (instance == null) {
            instance = new UrlOverrides();
            instance.load();
        }
        return instance;
    }

    public void load() {
        values.clear();
        Storage storage = AppUtils.getProfileByName(STORAGE_NAME);
        for (String key : storage.keys()) {
            String value = storage.getString(key);
            if (value != null && !value.isEmpty()) {
                values.put(key, value);
            }
        }
    }
}
