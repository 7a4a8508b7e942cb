/*
 * Returns the MapScreenConfig for a key, building a MapSettingsImpl on the first request from the
 * repository's map_config.json data, a JSON mapping read from a raw resource, and four raw config
 * resources. Both loaded inputs are kept once obtained, so later keys reuse them instead of
 * reading again.
 */
package app.map.overlay2;

import android.content.Context;

import app.config.ConfigRepository;
import app.util.AppUtils;
import app.json.JsonMapper;

import app.hci.util.HciUtils;

import de.talnolor.android.R;
import de.talnolor.data.MapConfigs;
import de.talnolor.maps.data.MapHciMapping;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each MapScreenConfig once per key and keeps it in static maps for the life of the process.
 */
public final class MapConfigCache {
    public static MapHciMapping hciMapping;
    public static final MapConfigCache instance = new MapConfigCache();
    public static final HashMap<String, MapScreenConfig> configCache = new HashMap<>();
    public static final int[] configResIds = {
            R.raw.haf_map_config,
            R.raw.haf_map_preview_config,
            R.raw.haf_map_picker_config,
            R.raw.haf_map_planner_config
    };

    public static final MapScreenConfig getMapConfig(Context context, String key) {
        Map cache = configCache;
        Object value = cache.get(key);
        if (value == null) {
            int[] resIds = configResIds;
            ConfigRepository repository = ConfigRepository.getInstance();
            MapConfigs mapConfigs;
            // Locks on the string literal, which Java interns, so every block synchronising on
            // that same literal shares this lock. The loaded flag makes the file read happen at
            // most once, even when it returns null.
            synchronized ("map_config.json") {
                if (repository.mapConfigs == null && !repository.mapConfigsLoaded) {
                    repository.mapConfigs = HciUtils.readJsonFile(context, MapConfigs.class, "map_config.json");
                    repository.mapConfigsLoaded = true;
                }
                mapConfigs = repository.mapConfigs;
            }
            MapHciMapping mapping = hciMapping;
            if (mapping == null) {
                // Parsed at most once per process when it succeeds; a failed parse hands the
                // reader and error to closeFinally, rethrows and leaves hciMapping null, so the
                // next call tries again.
                InputStreamReader reader = new InputStreamReader(context.getResources()
                        .openRawResource(R.raw.haf_map_hci_mapping));
                try {
                    mapping = new JsonMapper().fromJson(reader, MapHciMapping.class);
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        AppUtils.closeFinally(reader, error);
                    }
                }
                AppUtils.closeFinally(reader, null);
                hciMapping = mapping;
            }
            // Built with all four raw config resource ids whatever the key is.
            value = new MapSettingsImpl(context, key, resIds, mapConfigs, mapping);
            cache.put(key, value);
        }
        return (MapScreenConfig) value;
    }
}
