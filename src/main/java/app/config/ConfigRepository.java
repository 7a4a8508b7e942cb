/*
 * Holds app-wide configuration in one lazily created shared instance. Properties, map configs,
 * labels and connection groups sit in public fields, while event groups are exposed as LiveData.
 * Event groups are read from event_groups.json on the first request and posted to observers. Map
 * configs and event groups are written back through static save methods. Reads and writes of the
 * same JSON file lock on that file name's string literal, which Java interns, so they don't
 * overlap.
 */
package app.config;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.hci.util.HciUtils;

import de.talnolor.data.MapConfigs;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.request.events.EventGroupConfiguration;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRepository {
    public static ConfigRepository instance;
    public boolean loaded;
    public Map<String, String> properties = new HashMap<>();
    public MapConfigs mapConfigs;
    /** Set once reading map_config.json was tried, whether or not it gave a value. */
    public boolean mapConfigsLoaded;
    public Map<Integer, String> labels = new LinkedHashMap<>();

    public ConnectionGroupConfigurations connectionGroups;
    public final MutableLiveData<EventGroupConfiguration> eventGroups = new MutableLiveData<>();

    public static ConfigRepository getInstance() {
        if (instance == null) {
            instance = new ConfigRepository();
        }
        return instance;
    }

    public LiveData<EventGroupConfiguration> loadEventGroups(Context context) {
        // postValue applies the value later on the main thread, so a second call made before it
        // lands still sees null and reads the file again. A null result from readJsonFile leaves
        // the LiveData empty, and the next call retries.
        if (eventGroups.getValue() == null) {
            synchronized ("event_groups.json") {
                EventGroupConfiguration configuration = HciUtils.readJsonFile(context, EventGroupConfiguration.class, "event_groups.json");
                if (configuration != null) {
                    eventGroups.postValue(configuration);
                }
            }
        }
        return eventGroups;
    }

    public static void saveMapConfigs(Context context, MapConfigs mapConfigs) {
        synchronized ("map_config.json") {
            HciUtils.writeJsonFile(context, mapConfigs, "map_config.json");
        }
    }

    /**
     * Writing does not update eventGroups, so observers keep the value loaded earlier.
     */
    public static void saveEventGroups(Context context, EventGroupConfiguration configuration) {
        synchronized ("event_groups.json") {
            HciUtils.writeJsonFile(context, configuration, "event_groups.json");
        }
    }
}
