/*
 * Shows a reachability layer on a map screen. requestReachability fills the calculation URL from
 * the map configuration with the location, maximum duration, date and time, and fetches it on a
 * background task. From the JSON reply it stores a layer style, an optional ld value and a
 * bounding box. On the main thread, showOverlay then swaps in a fresh ReachabilityTileProvider and
 * zooms to the box, or showError reports failure. The inner provider reads the outer fields style,
 * ldParam, stopped and retina on every tile, so cancel clears style and sets stopped to turn off
 * tile URLs at once.
 */
package app.map.tile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.map.overlay.TileLayerSource;
import app.map.api.MapOptions;
import app.map.overlay2.MapScreenConfig;
import app.net.http.HttpRequester;
import app.net.http.UrlBuilder;
import app.push.subscription.TalnolorDateTime;

import app.hci.util.HciUtils;

import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReachabilityOverlay {

    /**
     * Both formats use the default locale and the current time. They fill the date and time
     * placeholders of the calculation URL.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public MapScreenConfig mapData;
    public Context context;
    /**
     * Layer name from the last successful reply. While it is null, the provider returns no tile
     * URLs.
     */
    public String style;
    public String ldParam;
    /**
     * Set by cancel and cleared by each accepted request. showOverlay checks it, so a reply that
     * arrives after cancel is not drawn.
     */
    public boolean stopped = false;
    /**
     * Two corner points from the reply's bbox array, or null when the array is missing or
     * malformed.
     */
    public GeoPoint[] bounds;
    public boolean retina;
    public BasicMapScreen mapScreen;
    public ReachabilityTileProvider tileProvider;
    /**
     * Guards against overlapping requests. While it is true, a new requestReachability call
     * returns without calling its callback.
     */
    public boolean requestPending = false;
    /**
     * Held weakly so the overlay does not keep the caller alive. If the callback has been
     * collected, results are dropped.
     */
    public WeakReference<ReachabilityCallback> callbackRef;

    public class ReachabilityTileProvider implements TileLayerSource {

        public boolean enabled;

        @Override
        public String getCopyright() {
            return null;
        }

        @Override
        public void addTo(RelativeLayout relativeLayout) {
            // do nothing
        }

        @Override
        public void removeFrom(RelativeLayout relativeLayout) {
            // do nothing
        }

        @Override
        public int getMinZoom() {
            return 0;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public int getMaxZoom() {
            return retina ? 2 * 256 : 256;
        }

        @Override
        public int getTileSize() {
            return retina ? 2 * 256 : 256;
        }

        @Override
        public int getTileCacheSize() {
            return retina ? 2 * 256 : 256;
        }

        @Override
        public String getName() {
            return "REACHABILITY";
        }

        /**
         * Builds the URL for one tile, or returns null so the map draws nothing. The template's
         * tile and layer placeholders are replaced first, then the ld value is appended as a query
         * parameter.
         */
        @Override
        public URL getTileUrl(int z, int x, int y) {
            if (style == null || !isConfigured() || stopped || !enabled) {
                return null;
            }

            // The retina template is used only when retina is on and one is configured; otherwise
            // the regular URL is used.
            String tileUrl = retina && mapData.getReachability().getRetinaUrl() != null ? mapData.getReachability().getRetinaUrl() : mapData.getReachability().getUrl();
            tileUrl = HciUtils.replacePlaceholder(HciUtils.replaceTilePlaceholders(UrlBuilder.resolveUrl(context, tileUrl), x, y, z), "layer", style);

            if (ldParam != null) {
                tileUrl += "&ld=" + ldParam;
            }
            try {
                return new URL(tileUrl);
            } catch (MalformedURLException e) {
                // ignored
            }
            return null;
        }

        @Override
        public void setEnabled(boolean b) {
            enabled = b;
        }

        @Override
        public float getOpacity() {
            return 29.0F;
        }
    }

    /**
     * retina is computed once here and only when reachability is configured. It needs a display
     * density of at least 2 and either a valid regular URL or a retina URL.
     */
    public ReachabilityOverlay(Context context, BasicMapScreen mapScreen) {
        this.context = context;
        this.mapScreen = mapScreen;
        this.mapData = mapScreen.mapConfiguration;

        if (isConfigured()) {
            retina = context.getResources().getDisplayMetrics().density >= 2.0f && ((mapData.getReachability().getUrl() != null && HciUtils.isValidUrl(mapData.getReachability().getUrl())) || mapData.getReachability().getRetinaUrl() != null);
        }
    }

    /**
     * Marks the overlay stopped before removing the layer, so tile requests already in flight see
     * stopped and return null. Returns true in every case.
     */
    public boolean cancel() {
        stopped = true;
        if (isConfigured()) {
            if (tileProvider != null) {
                mapScreen.removeMapLayer(tileProvider);
            }
            tileProvider = null;
            style = null;
        }
        return true;
    }

    public final boolean isConfigured() {
        return mapData != null && mapData.getReachability() != null;
    }

    @FunctionalInterface
    public interface ReachabilityCallback {
        void onResult(boolean success);
    }

    /**
     * Runs on the main thread after a successful reply. The previous provider is removed first so
     * two reachability layers never stack. If cancel ran during the fetch, the new provider is not
     * added and the callback gets false.
     */
    public void showOverlay(ReachabilityTileProvider lastProvider) {
        if (lastProvider != null) {
            mapScreen.removeMapLayer(lastProvider);
        }
        if (!stopped) {
            mapScreen.addLayer(tileProvider);

            if (bounds != null) {
                MapOptions options = new MapOptions();
                options.points = bounds;
                mapScreen.applyMapRequest(options);
            }
            notifyCallback(true);
        } else {
            notifyCallback(false);
        }
    }

    /**
     * Expects exactly four numbers. The first point is built from elements 2 and 0, the second
     * from 3 and 1. A missing key throws JSONException, and a wrong length is ignored; both leave
     * bounds null.
     */
    public static void parseBounds(ReachabilityOverlay instance, JSONObject json, String base) {
        instance.bounds = null;
        try {
            JSONArray arr = json.getJSONArray(base);
            if (arr != null && arr.length() == 4) {
                instance.bounds = new GeoPoint[] {
                        new GeoPoint(arr.getDouble(2), arr.getDouble(0)),
                        new GeoPoint(arr.getDouble(3), arr.getDouble(1)),
                };
            }
        } catch (JSONException e) {
        }
    }

    /**
     * A box spanning exactly 180000000 in E6 latitude and 360000000 in E6 longitude, i.e. 180 by
     * 360 degrees, is treated as invalid just like a missing box.
     */
    public static boolean isBoundsInvalid(ReachabilityOverlay instance) {
        return instance.bounds == null
                || instance.bounds.length != 2
                || instance.bounds[0] == null
                || instance.bounds[1] == null
                || (
                Math.abs(instance.bounds[0].getLatitudeE6() - instance.bounds[1].getLatitudeE6()) == 180000000
                        && Math.abs(instance.bounds[0].getLongitudeE6() - instance.bounds[1].getLongitudeE6()) == 360000000
        );
    }

    /**
     * The callback is notified before the dialog is shown. This method must run on the main
     * thread, which is why the background task posts it.
     */
    public void showError() {
        this.notifyCallback(false);

        new androidx.appcompat.app.AlertDialog.Builder(this.context)
                .setMessage(de.talnolor.common.R.string.haf_map_reachability_not_available_error)
                .setPositiveButton(R.string.haf_ok, null)
                .show();
    }

    /**
     * Failures that are detected before the fetch call the given callback directly and
     * synchronously. Later results go through callbackRef on the main thread.
     */
    public void requestReachability(final Location location, ReachabilityCallback callback) {
        if (this.requestPending) {
            return;
        }
        this.requestPending = true;

        if (location == null || !isConfigured() || TextUtils.isEmpty(mapData.getReachability().getCalculationUrl())) {
            this.requestPending = false;
            callback.onResult(false);
            return;
        }
        this.callbackRef = new WeakReference<>(callback);
        this.stopped = false;

        // The maximum duration defaults to 20 when the configuration gives none. The literal
        // $(maxdur) token is replaced before the other placeholders.
        int maxDur = mapData.getReachability().getMaxDuration() == null ? 20 : mapData.getReachability().getMaxDuration();
        final String url = HciUtils.replacePlaceholder(
                HciUtils.replacePlaceholder(
                        HciUtils.replaceIntPlaceholder(
                                HciUtils.replaceIntPlaceholder(mapData.getReachability().getCalculationUrl().replace("$(maxdur)", "" + maxDur), "longitude", location.getX()),
                                "latitude", location.getY()),
                        "time", timeFormat.format(new TalnolorDateTime().toDate())),
                "date", dateFormat.format(new TalnolorDateTime().toDate()));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = new HttpRequester(context).request(UrlBuilder.resolveUrl(context, url), null, TalnolorDataTypes.HttpMethod.GET);
                    if (data != null) {
                        JSONObject json = new JSONObject(new String(data, "UTF-8"));
                        style = json.optString("style", null);
                        ldParam = json.optString("ld", null);

                        ReachabilityOverlay.parseBounds(ReachabilityOverlay.this, json, "bbox");

                        // we are in background thread here, go to ui thread
                        if (ReachabilityOverlay.isBoundsInvalid(ReachabilityOverlay.this)) {
                            new Handler(Looper.getMainLooper()).post(() -> ReachabilityOverlay.this.showError());
                        } else {
                            // The old provider is captured before the swap so showOverlay can
                            // remove it from the map.
                            ReachabilityTileProvider lastProvider = tileProvider;
                            ReachabilityOverlay.this.tileProvider = new ReachabilityTileProvider();

                            new Handler(Looper.getMainLooper()).post(() -> ReachabilityOverlay.this.showOverlay(lastProvider));
                        }
                        // Cleared in every branch before the posted UI work runs, so a new request
                        // may start while the dialog or overlay is still pending.
                        ReachabilityOverlay.this.requestPending = false;
                    } else {
                        ReachabilityOverlay.this.requestPending = false;
                        new Handler(Looper.getMainLooper()).post(() -> ReachabilityOverlay.this.showError());
                    }
                } catch (Exception e) {
                    ReachabilityOverlay.this.requestPending = false;
                    new Handler(Looper.getMainLooper()).post(() -> ReachabilityOverlay.this.showError());
                }

            }
        };
        this.mapScreen.loadingIndicatorManager.postBackgroundTask(de.talnolor.common.R.string.haf_map_notification_reachability, runnable);
    }

    public final void notifyCallback(boolean success) {
        if (this.callbackRef != null) {
            ReachabilityCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onResult(success);
            }
        }
    }
}
