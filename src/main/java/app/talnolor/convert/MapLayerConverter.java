/*
 * Converts an HCI map-layer extension into a MapLayer by resolving its layer index and then the
 * layer's icon index against lists in HCICommon, merging the layer's own data with the extension's
 * show and selectable flags. A layer index that resolves to nothing gives null.
 */
package app.talnolor.convert;

import app.util.AppUtils;

import de.talnolor.data.MapLayer;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIMapLayer;
import de.talnolor.hci.model.HCIMapLayerExt;

import app.hci.util.HciUtils;

import kotlin.collections.CollectionsKt;

public final class MapLayerConverter {
    public static final MapLayer convertMapLayer(HCIMapLayerExt layerExt, HCICommon common) {
        HCIMapLayer layer = HciUtils.getItemOrNull(common.getMapLayerL(), layerExt.getMapLayX());
        if (layer == null) {
            return null;
        }
        // Subdomains are joined with commas and no limit, e.g. a, b, c becomes a,b,c; an empty
        // list gives an empty string, which is passed on as null.
        String subdomains = CollectionsKt.joinToString(layer.getSubd(), ",", "", "", -1, "...", null);
        HCIIcon icon = HciUtils.getItemOrNull(common.getIcoL(), layer.getIcoX());
        // The URL's {s} placeholder is renamed to {host}. Negative alpha and zoom values become
        // null, while null and non-negative values pass through unchanged.
        return new MapLayer(
                layer.getId(),
                layer.getUrl() != null ? kotlin.text.StringsKt.replace(layer.getUrl(), "{s}", "{host}", false) : null,
                subdomains.length() != 0 ? subdomains : null,
                layer.getLbl(),
                icon != null ? icon.getRes() : null,
                layer.getAttrb(),
                layerExt.getShow(),
                layerExt.getSelectable(),
                (layer.getAlpha() == null || layer.getAlpha() >= 0) ? layer.getAlpha() : null,
                (layer.getZoomMin() == null || layer.getZoomMin() >= 0) ? layer.getZoomMin() : null,
                (layer.getZoomMax() == null || layer.getZoomMax() >= 0) ? layer.getZoomMax() : null,
                layer.getInitBBox() != null ? HciUtils.toGeoRect(layer.getInitBBox()) : null,
                layer.getExtent() != null ? HciUtils.toGeoRect(layer.getExtent()) : null
        );
    }
}
