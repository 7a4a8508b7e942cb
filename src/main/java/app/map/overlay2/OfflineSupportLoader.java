package app.map.overlay2;

import app.offline.base.OfflineSupportLoaderBase;

import de.talnolor.maps.pojo.OfflineSupport;

import java.util.Map;

/**
 * Loader whose result maps strings to OfflineSupport entries.
 */
public class OfflineSupportLoader extends OfflineSupportLoaderBase<Map<String, OfflineSupport>> {


    public OfflineSupportLoader(OfflineSupportManager manager) {
        super();
    }


}
