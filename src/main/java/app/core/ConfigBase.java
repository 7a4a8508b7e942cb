/*
 * Holds the HafConfig preference store and turns its raw entries into typed values, with a default
 * for each absent or unparseable one. Subclasses supply product bits and the connection data. The
 * constructor publishes the object in the static instance field.
 */
package app.core;

import app.config.HafConfig;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.request.options.model.RequestOptionMap;

public abstract class ConfigBase {

    public static ConfigBase instance;
    public HafConfig preferences;

    /**
     * Defaults with the low 14 bits set (0x3fff), used until a subclass loads values from
     * resources.
     */
    public int connectionProductBits = 0x3fff;
    public int stationTableProductBits = 0x3fff;
    public int trainSearchProductBits = 0x3fff;
    public int additionalProductBits = 0x0000;
    public ConnectionGroupConfigurations connectionGroups;
    public RequestOptionMap connectionOptions;

    public ConfigBase(HafConfig preferences) {
        connectionGroups = new ConnectionGroupConfigurations();
        connectionOptions = new RequestOptionMap();

        instance = this;
        this.preferences = preferences;
    }

    public abstract int getConnectionProductBits();

    public abstract int getStationTableProductBits();

    public final boolean containsKey(String key) {
        return preferences.values.containsKey(key);
    }

    /**
     * 2 is the fallback passed to getInt, so an absent key, or any stored value other than 1 or 0,
     * returns defaultValue.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        switch (preferences.getInt(key, 2)) {
            case 1:
                return true;
            case 0:
                return false;
            default:
                return defaultValue;
        }
    }

    /**
     * Long.parseLong throws on null or non-numeric text, so absent and malformed values both give
     * defaultValue.
     */
    public final long getLong(String key, long defaultValue) {
        String value = preferences.getString(key, null);
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    public final String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Splits on ':'. A null string gives an empty array, while an empty string gives one empty
     * element.
     */
    public final String[] getStringArray(String key, String defaultValue) {
        String arrayString = preferences.getString(key, defaultValue);
        return arrayString != null ? arrayString.split(":") : new String[]{};
    }

    public abstract boolean isTrainSearchEnabled();

    public abstract ConnectionGroupConfigurations getConnectionGroupConfigurations();

    public abstract RequestOptionMap getConnectionOptions();
}
