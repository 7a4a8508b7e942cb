package app.map.overlay2;

import com.google.gson.reflect.TypeToken;

import de.talnolor.maps.pojo.OfflineSupport;

import java.util.Map;

/**
 * Gson type token for a map from strings to OfflineSupport entries.
 */
public class OfflineSupportLoader extends TypeToken<Map<String, OfflineSupport>> {


    public OfflineSupportLoader(OfflineSupportManager manager) {
        super();
    }


}
