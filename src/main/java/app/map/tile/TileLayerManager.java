/*
 * Builds the tile layers for one map mode and serves their tile URLs. The constructor turns each
 * configured URL into a MapTileLayer, preferring retina URLs on high-density screens and falling
 * back to the normal list. Each inner layer reads the manager's mapMode, context, retina flag and
 * mapScreen, and all layers share the single noticeView, so at most one notice is shown.
 * getTileUrl rotates through per-host URL variants and fills the tile and scale placeholders,
 * while addTo and removeFrom create and drop the notice view.
 */
package app.map.tile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.map.overlay.TileLayerSource;
import map.listener.MarkerTag;
import app.livemap.MapModeController;
import app.map.overlay2.OfflineSupportManager;
import app.net.http.UrlBuilder;
import app.util.AppUtils;

import app.hci.util.HciUtils;

import de.talnolor.android.R;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.screen.BasicMapScreen;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the tile layers of a map mode.
 */
public class TileLayerManager {

    public BasicMapScreen mapScreen;
    public MapMode mapMode;
    /**
     * Layers in the order of their URLs; each gets a zIndex of 100 times its URL index.
     */
    public List<MapTileLayer> layers = new ArrayList<>();
    public MarkerTag tileListener;
    public Context context;
    /**
     * Notice view shared by all layers; null until addTo of the zIndex 0 layer inflates it, and
     * reset by removeFrom.
     */
    public TextView noticeView;
    /**
     * Read once from the context; decides which URL list is used and the value of the scale
     * placeholder.
     */
    public boolean retina;

    public TileLayerManager(Context context, MapMode mapMode, BasicMapScreen mapScreen, MarkerTag tileListener) {
        this.context = context;
        this.mapMode = mapMode;
        this.mapScreen = mapScreen;
        this.retina = HciUtils.isHighDensity(context);
        this.tileListener = tileListener;

        // checking for retinaUrls
        if (retina && mapMode.getRetinaUrls() != null && mapMode.getRetinaUrls().size() > 0) {
            // Null entries are skipped but keep their index, so URLs [a, null, c] give zIndex 0
            // and 200. Retina URLs always get 512-pixel tiles.
            for (int j = 0; j < mapMode.getRetinaUrls().size(); j++) {
                String url = mapMode.getRetinaUrls().get(j);
                if (url != null) {
                    url = HciUtils.resolveUrlPlaceholders(url);
                    layers.add(new MapTileLayer(j * 100, 512, url));
                }
            }
        }
        // checking for normal urls
        if ((!retina || layers.isEmpty())
                && mapMode.getUrls() != null
                && mapMode.getUrls().size() > 0) {
            // Reached on normal screens, or on retina screens when no retina layer was added, for
            // example because every retina URL was null. A normal URL gets 512-pixel tiles only on
            // a retina screen and only when HciUtils.isScaleUrl accepts it.
            for (int j = 0; j < mapMode.getUrls().size(); j++) {
                String url = mapMode.getUrls().get(j);
                if (url != null) {
                    url = HciUtils.resolveUrlPlaceholders(url);
                    int size = retina && HciUtils.isScaleUrl(url) ? 512 : 256;
                    layers.add(new MapTileLayer(j * 100, size, url));
                }
            }
        }
    }

    public String getId() {
        return mapMode.getId();
    }

    public void attachLayers() {
        for (MapTileLayer l : layers) {
            mapScreen.removeMapLayer(l);
        }
    }

    public void detachLayers() {
        for (MapTileLayer l : layers) {
            mapScreen.addLayer(l);
        }
    }

    /**
     * Tile source for one configured URL; it keeps one URL per host and depends on the enclosing
     * manager's state, so it exists only inside a manager instance.
     */
    public class MapTileLayer implements TileLayerSource {

        public List<String> urls;
        /**
         * Starts at -1 so the first getTileUrl call moves it to index 0.
         */
        public int hostIndex = -1;
        public int tileSize;
        public float zIndex;
        public boolean enabled;

        public MapTileLayer(float zIndex, int size, String url) {
            this.urls = new ArrayList<>();
            this.zIndex = zIndex;
            this.tileSize = size;

            // Hosts are comma-separated; each fills the host placeholder to give one URL variant,
            // so hosts "a,b" yield two URLs and no hosts yield just the given one.
            String[] hosts = null;
            if (!TextUtils.isEmpty(mapMode.getHosts())) {
                hosts = mapMode.getHosts().split(",");
            }

            if (hosts != null) {
                for (String host : hosts) {
                    String newUrl = HciUtils.replacePlaceholder(url, "host", host);
                    urls.add(newUrl);
                }
            } else {
                urls.add(url);
            }
        }

        @Override
        public float getOpacity() {
            return zIndex;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getName() {
            return mapMode.getId();
        }

        @Override
        public URL getTileUrl(int zoom, int x, int y) {
            if (!this.enabled)  {
                return null;
            }

            // While a notice exists and no notice view is shown, each tile request queues
            // mapScreen.addLayer for this layer on the main looper, so the view work runs on the
            // UI thread; requests keep queueing until noticeView is set.
            if (this.getNoticeText(mapMode) != null && noticeView == null) {
                new Handler(Looper.getMainLooper())
                        .post(() -> mapScreen.addLayer(MapTileLayer.this));
            }
            // rotate through the configured hosts
            hostIndex = (hostIndex + 1) % urls.size();
            // With two host URLs, successive requests use index 0, 1, 0, 1; the counter is shared
            // by all tile requests on this layer.
            String resolvedRawUrl = HciUtils.replaceTilePlaceholders(urls.get(hostIndex), x, y, zoom);
            // Scale is 2 on high-density screens and 1 otherwise; the URL is then resolved through
            // UrlBuilder, and a malformed result gives null rather than an exception.
            String scaledUrl = HciUtils.replacePlaceholder(resolvedRawUrl, "scale", retina ? "2" : "1");
            try {
                return new URL(UrlBuilder.resolveUrl(context, scaledUrl));
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override
        public int getMinZoom() {
            // Takes the larger of the offline and mode minimums, treating a missing value as
            // unbounded: offline 10 and mode 12 give 12, offline 10 alone gives 10, neither gives
            // Integer.MIN_VALUE.
            int minOfflineLevel = Integer.MIN_VALUE;

            if (mapMode.getOfflineSupport() != null
                    && mapMode.getOfflineSupport().getMinZoomlevel() != null) {
                minOfflineLevel = mapMode.getOfflineSupport().getMinZoomlevel();
            }

            return mapMode.getMinZoomlevel() != null
                    ? Math.max(minOfflineLevel, mapMode.getMinZoomlevel())
                    : minOfflineLevel;
        }

        @Override
        public int getMaxZoom() {
            // Takes the smaller of the two maximums: offline 16 and mode 18 give 16, neither gives
            // Integer.MAX_VALUE.
            int maxOfflineLevel = Integer.MAX_VALUE;

            if (mapMode.getOfflineSupport() != null
                    && mapMode.getOfflineSupport().getMaxZoomlevel() != null) {
                maxOfflineLevel = mapMode.getOfflineSupport().getMaxZoomlevel();
            }

            return mapMode.getMaxZoomlevel() != null
                    ? Math.min(maxOfflineLevel, mapMode.getMaxZoomlevel())
                    : maxOfflineLevel;
        }

        @Override
        public int getTileSize() {
            return tileSize;
        }

        @Override
        public int getTileCacheSize() {
            // Cache size follows the tile size, so it is 256 or 512.
            return tileSize;
        }

        @Override
        public String getCopyright() {
            // A non-null tileListener must be a MapModeController.OfflineMapLoader, otherwise the
            // cast throws ClassCastException; the text returned is the offline tile path for that
            // loader's map mode.
            if (tileListener != null) {
                MapModeController.OfflineMapLoader loader = (MapModeController.OfflineMapLoader) tileListener;
                return OfflineSupportManager.getInstance().getTilePath(loader.mapMode.getId(), loader.controller.context);
            }
            return null;
        }

        /**
         * An explicit notice wins; otherwise the text comes from the string resource named by the
         * notice key, falling back to null.
         */
        public final String getNoticeText(MapMode mapMode) {
            if (mapMode.getNotice() != null) {
                return mapMode.getNotice();
            }
            return AppUtils.getStringByName(context, mapMode.getNoticeKey(), null);
        }

        @Override
        public void setEnabled(boolean active) {
            this.enabled = active;
        }

        @Override
        public void addTo(RelativeLayout mainView) {
            String noticeText = getNoticeText(mapMode);

            // Only the zIndex 0 layer, built from URL index 0, adds the notice, and only while
            // none is shown, so several layers never add duplicate views; if that entry was null,
            // no layer shows a notice.
            if (!TextUtils.isEmpty(noticeText) && mainView != null && noticeView == null && this.zIndex == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated against mainView for its layout params but not attached; addView at
                // index 0 then places it below the other children in drawing order, pinned
                // bottom-right.
                noticeView = (TextView) inflater.inflate(R.layout.haf_view_layer_notice, mainView, false);
                // Lets links inside the notice text respond to taps.
                noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                noticeView.setText(noticeText);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mainView.addView(noticeView, 0, params);
            }
        }

        @Override
        public void removeFrom(RelativeLayout mainView) {
            if (noticeView != null && mainView != null) {
                mainView.removeView(noticeView);
                // Cleared so a later addTo can show the notice again.
                noticeView = null;
            }
        }
    }
}
