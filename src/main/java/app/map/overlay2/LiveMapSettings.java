/*
 * Holds one map key's live map options: the ZugPosMode, the network layer switch, the enabled
 * products and two tri-state options. The constructor picks the ZugPosMode from the mode names the
 * LiveMap offers. saveSettings, reached through a listener that must be a LiveMapController,
 * writes the controller's settings to per-key storage when the map configuration asks for it, then
 * adds or removes the traffic tile layer to match the network flag.
 */
package app.map.overlay2;

import android.text.TextUtils;

import app.util.AppUtils;
import app.core.map.livemap.LiveMapController;
import app.map.tile.HaitiTileLayer;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;

import app.storage.StorageFactory;

import de.talnolor.data.TalnolorDataTypes.ZugPosMode;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.pojo.LiveMap;
import de.talnolor.maps.pojo.LiveMapProduct;

import java.util.LinkedList;
import java.util.List;

public class LiveMapSettings {

    /**
     * Kept when the LiveMap offers no recognised mode names; otherwise the constructor replaces it
     * with the first recognised one.
     */
    public TalnolorDataTypes.ZugPosMode zugPosMode = TalnolorDataTypes.ZugPosMode.CALC;

    public boolean networkLayerEnabled = true;
    public List<LiveMapProduct> products;

    public enum ConnectionState {
        NotAvailable, Activated, Deactivated;
    }

    /**
     * saveSettings stores the ordinals of this and trinasState, so reordering the enum constants
     * changes how stored values read back.
     */
    public ConnectionState lineNumberState = ConnectionState.NotAvailable;

    public enum TrinasState {
        NotAvailable, Activated, Deactivated;
    }

    public TrinasState trinasState = TrinasState.NotAvailable;

    public Boolean enabled;

    /**
     * Declares no methods; saveSettings casts whatever is set here to LiveMapController.
     */
    public interface SettingsListener {

    }

    public String key;
    public LiveMap liveMap;
    public MapScreenConfig mapSettings;

    public SettingsListener listener;

    public LiveMapSettings(String key, LiveMap livemap, MapScreenConfig mapSettings) {
        this.key = key;
        this.liveMap = livemap;
        // liveMap is assigned before this call because parsing reads it. For example, the names "
        // REPORT_ONLY", "foo" and "CALC" give REPORT_ONLY and CALC, so the mode becomes
        // REPORT_ONLY.
        TalnolorDataTypes.ZugPosMode[] modes = parseZugPosModes();
        if (modes != null && modes.length > 0) {
            this.zugPosMode = modes[0];
        }
        this.mapSettings = mapSettings;
    }

    public TalnolorDataTypes.ZugPosMode[] parseZugPosModes() {
        List<String> src_zugPosMode = null;
        if (liveMap != null) {
            src_zugPosMode = liveMap.getZugposModes();
        }
        LinkedList<TalnolorDataTypes.ZugPosMode> res = new LinkedList<>();
        if (src_zugPosMode != null) {
            for (String mode : src_zugPosMode) {
                // Names are trimmed and then matched case-sensitively; unknown names are dropped
                // and duplicates are kept, and a null liveMap or null mode list yields an empty
                // array.
                mode = mode.trim();
                if ("CALC".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.CALC);
                } else if ("CALC_FOR_REPORT_START".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.CALC_FOR_REPORT_START);
                } else if ("REPORT_ONLY".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.REPORT_ONLY);
                } else if ("CALC_REPORT".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.CALC_REPORT);
                } else if ("CALC_ONLY".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.CALC_ONLY);
                } else if ("CALC_FOR_REPORT".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.CALC_FOR_REPORT);
                } else if ("REPORT_ONLY_WITH_STOPS".equals(mode)) {
                    res.add(TalnolorDataTypes.ZugPosMode.REPORT_ONLY_WITH_STOPS);
                }
            }
        }
        return res.toArray(new TalnolorDataTypes.ZugPosMode[res.size()]);
    }

    public void saveSettings() {
        SettingsListener listener = this.listener;
        if (listener != null) {
            // Precondition: the listener is a LiveMapController, or this cast throws
            // ClassCastException. The values written come from the controller's liveMapSettings,
            // not from this object's fields.
            LiveMapController controller = (LiveMapController) listener;
            if (controller.mapScreen.mapConfiguration.isSaveSettingsPersistent()) {
                LiveMapSettings settings = controller.liveMapSettings;
                if (settings == null) {
                    throw new NullPointerException();
                }
                // Any exception while writing is swallowed, so a storage failure still lets the
                // network layer update below run.
                try {
                    Storage storage = new StorageFactory(controller.context).getStorage("livemapsettings_" + settings.key);
                    // Storage is named livemapsettings_ plus the key, so each map keeps its own
                    // values; every value is a string, enum ordinals as decimal digits and the
                    // network flag as true or false.
                    String zugPosModeValue = "" + settings.zugPosMode.ordinal();
                    ((SharedPrefsStorage) storage).preferences.edit().putString("zugposmode", zugPosModeValue).apply();
                    String networkLayerValue = "" + settings.networkLayerEnabled;
                    ((SharedPrefsStorage) storage).preferences.edit().putString("networklayer", networkLayerValue).apply();
                    // Only enabled products with a non-empty id are kept and joined with a pipe,
                    // so enabled ids 3 and 7 plus an enabled product with an empty id give 3|7.
                    LinkedList<String> productIds = new LinkedList<>();
                    if (settings.products != null) {
                        for (LiveMapProduct product : settings.products) {
                            if (product.getEnabled() && !TextUtils.isEmpty(product.getId())) {
                                productIds.add(product.getId());
                            }
                        }
                    }
                    String productBitsValue = "" + AppUtils.joinStrings(productIds.toArray(new String[0]), "|");
                    ((SharedPrefsStorage) storage).preferences.edit().putString("productbits", productBitsValue).apply();
                    String lineNumberValue = "" + settings.lineNumberState.ordinal();
                    ((SharedPrefsStorage) storage).preferences.edit().putString("linenumber", lineNumberValue).apply();
                    String trinasValue = "" + settings.trinasState.ordinal();
                    ((SharedPrefsStorage) storage).preferences.edit().putString("trinaswithoutrt", trinasValue).apply();
                } catch (Exception e) {
                }
            }
            // Runs whether or not the settings were persisted: the traffic layer's enabled flag
            // and its presence in the map view both follow networkLayerEnabled.
            HaitiTileLayer networkLayer = controller.trafficLayer;
            if (networkLayer != null) {
                if (controller.liveMapSettings.networkLayerEnabled) {
                    networkLayer.enabled = true;
                    controller.mapView.addLayer(networkLayer);
                } else {
                    networkLayer.enabled = false;
                    controller.mapView.removeLayer(networkLayer);
                }
            }
        }
    }
}
