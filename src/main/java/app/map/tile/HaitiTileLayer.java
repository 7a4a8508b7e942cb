package app.map.tile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.map.overlay.TileLayerSource;
import app.net.http.UrlBuilder;

import app.hci.util.HciUtils;

import de.talnolor.maps.pojo.HaitiLayer;
import de.talnolor.maps.screen.BasicMapScreen;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

/**
 * HaitiTileLayer provides support for special layers with url's where the layer name
 * can be replaced before sending the tile url to the map component.
 */
public class HaitiTileLayer implements TileLayerSource {

    public HaitiLayer layer;
    public int hostIndex = 0;
    public float zIndex = 1000;
    public String tileUrl;
    public BasicMapScreen mapScreen;
    public boolean retina;
    public Context context;

    /**
     * Possible hosts for the tile layer.
     */
    public String[] hosts;

    /**
     * The current layer name extension.
     */
    public String layerName;

    /**
     * Whether this layer is enabled.
     */
    public boolean enabled;

    /**
     * Creates a new instance of {@link HaitiTileLayer}.
     *
     * @param c the current context
     * @param l the haiti layer data object
     * @param s the map screen showing the layer
     */
    public HaitiTileLayer(Context c, HaitiLayer l, BasicMapScreen s) {
        this.layer = l;
        this.mapScreen = s;
        this.context = c;
        retina = HciUtils.isHighDensity(context);

        // If no retina URL is configured, the normal URL is used. retina stays on only if that URL
        // is itself a retina URL. tileUrl must not be null here.
        tileUrl = HciUtils.fetchTileUrl(l, retina);

        if (retina && tileUrl.isEmpty()) {
            tileUrl = HciUtils.fetchTileUrl(l, false);
            if (!HciUtils.isScaleUrl(tileUrl)) {
                retina = false;
            }
        }

        if (!TextUtils.isEmpty(l.getHosts())) {
            hosts = l.getHosts().split(",");
        }
    }

    @Override
    public float getOpacity() {
        return zIndex;
    }

    @Override
    public boolean isVisible() {
        return layer.isOnlyOnline() != null && layer.isOnlyOnline();
    }

    @Override
    public String getName() {
        return layer.getId();
    }

    @Override
    public int getMinZoom() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getMaxZoom() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getCopyright() {
        return null;
    }

    @Override
    public URL getTileUrl(int zoom, int x, int y) {
        // No tiles are returned outside the layer's zoom range, without a layer name, or while
        // disabled.
        if ((layer.getMaxZoomlevel() != null && zoom > layer.getMaxZoomlevel())
                || (layer.getMinZoomlevel() != null && zoom < layer.getMinZoomlevel())
                || TextUtils.isEmpty(layerName) || !enabled) {
            return null;
        }
        try {
            String resolvedRawUrl = HciUtils.replaceTilePlaceholders(UrlBuilder.resolveUrl(context, tileUrl), x, y, zoom);
            String scaledUrl = HciUtils.replacePlaceholder(resolvedRawUrl, "scale", retina ? "2" : "1");
            scaledUrl = HciUtils.replacePlaceholder(scaledUrl, "layer", layerName);

            // Hosts are used in rotation. With two hosts, successive tiles use 0, 1, 0, and so on.
            if (hosts != null) {
                scaledUrl = HciUtils.replacePlaceholder(scaledUrl, "host", hosts[hostIndex]);
                hostIndex = (hostIndex + 1) % hosts.length;
            }

            return new URL(scaledUrl);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Instances are compared through hashCode, which is the hash of the layer id.
        return o instanceof HaitiTileLayer ? hashCode() == o.hashCode() : super.equals(o);
    }

    @Override
    public int hashCode() {
        return layer.getId().hashCode();
    }

    @Override
    public int getTileCacheSize() {
        return retina ? 512 : 256;
    }

    /**
     * Sets the currently used layer name. The layer name defines the layer which should
     * be displayed.
     *
     * @param newLayers the current layer names
     * @param force whether to force the update even though nothing changed
     */
    public void setLayerNames(Set<String> newLayers, boolean force) {
        // Names are joined with "+" in the set's iteration order: {a, b} gives "a+b", and an empty
        // set gives an empty name.
        StringBuilder newLayerName = new StringBuilder();

        // build the layer name
        Iterator<String> iterator = newLayers.iterator();
        String prefix = "";
        while (iterator.hasNext()) {
            newLayerName.append(prefix);
            newLayerName.append(iterator.next());
            prefix = "+";
        }

        // Only a changed name, or force, triggers a map update.
        if (!newLayerName.toString().equals(layerName) || force) {
            layerName = newLayerName.toString();

            // The map is changed on the main looper. An empty name removes the layer; otherwise it
            // is updated while holding the map screen's lock. layerName is read when the task
            // runs, so it may have changed again by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(layerName)) {
                        mapScreen.mapComponent.removeLayer(HaitiTileLayer.this);
                    } else {
                        synchronized (mapScreen) {
                            mapScreen.mapComponent.updateLayer(HaitiTileLayer.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean active) {
        this.enabled = active;
    }

    @Override
    public int getTileSize() {
        // The tile size follows the retina flag, which the constructor may have cleared.
        return retina ? 512 : 256;
    }

    @Override
    public void addTo(RelativeLayout mainView) {
    }

    @Override
    public void removeFrom(RelativeLayout mainView) {
    }
}
