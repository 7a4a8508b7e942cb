/*
 * Provides a traffic tile layer whose tile URLs are bounding-box requests in spherical Mercator
 * metres. The constructor picks a URL template, retina mode, host count and host format from the
 * TRAFFIC quick-selection item. It also registers a SettingsListener that adds or removes this
 * layer on the main thread whenever traffic visibility changes. Each getTileUrl call converts the
 * tile to lon/lat corners and projects them. It then stamps the current time shifted by
 * trafficTimeOffset minutes, and rotates hostIndex so consecutive tiles go to different hosts.
 */
package app.map.tile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import app.map.overlay.TileLayerSource;
import app.map.overlay2.MapSettings;
import app.net.http.UrlBuilder;
import app.push.subscription.TalnolorDateTime;

import app.hci.util.HciUtils;

import de.talnolor.maps.pojo.QuickSelectionItem;
import de.talnolor.maps.screen.BasicMapScreen;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Configurable traffic overlay layer.
 */
public class TrafficOverlay implements TileLayerSource {
    /**
     * The US locale keeps ASCII digits. The colon and plus in the offset are percent-encoded
     * later.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public MapSettings mapModel;
    public BasicMapScreen mapScreen;
    public boolean enabled;
    public Context context;
    public String urlTemplate;
    public int maxHosts;
    public String hostFormat;
    public boolean highRes;
    /**
     * Shared across tile calls. It advances by one modulo maxHosts before each URL is built.
     */
    public int hostIndex = 0;

    public TrafficOverlay(Context context, MapSettings mapModel, BasicMapScreen mapScreen) {
        this.context = context;
        this.mapScreen = mapScreen;
        this.mapModel = mapModel;

        SettingsListener listener = new SettingsListener();
        mapModel.listeners.add(listener);

        QuickSelectionItem item = mapModel.quickSelectionItems.get(getName());
        if (item != null && item.getHaitiRef() != null) {
            // remember whether we should use retina tiles
            highRes = HciUtils.isHighDensity(context);
            urlTemplate = HciUtils.fetchTileUrl(item.getHaitiRef(), highRes);

            // request url for regular tiles if retina tiles not available in configuration
            if (highRes && urlTemplate.isEmpty() && !HciUtils.isScaleUrl((urlTemplate = HciUtils.fetchTileUrl(item.getHaitiRef(), false)))) {
                highRes = false;
            }

            // remember amount of hosts to distribute map tile request on multiple hosts
            maxHosts = item.getHaitiRef().getMaxHosts() != null ? item.getHaitiRef().getMaxHosts() : 1;

            // also remember host format (used for host index replacement)
            hostFormat = item.getHaitiRef().getHostFormat();
        }
    }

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
        return mapModel.trafficTimeOffset != -1 && mapModel.isTrafficEnabled();
    }

    @Override
    public int getMaxZoom() {
        return highRes ? 2 * 256 : 256;
    }

    @Override
    public int getTileSize() {
        return highRes ? 2 * 256 : 256;
    }

    @Override
    public int getTileCacheSize() {
        return highRes ? 2 * 256 : 256;
    }

    @Override
    public String getName() {
        return "TRAFFIC";
    }

    /**
     * A trafficTimeOffset of -1 means traffic is off. For z=1, x=0, y=0, the corners are lon -180
     * to 0 and lat 0 to about 85.05. That gives minx -20037508.34, maxx 0, miny 0 and maxy about
     * 20037508.
     */
    @Override
    public URL getTileUrl(int z, int x, int y) {
        if (mapModel.trafficTimeOffset == -1 || !enabled) {
            return null;
        }

        double lat0 = tileYToLat(y, z);
        double lon0 = tileXToLon(x, z);
        double lat1 = tileYToLat(y + 1, z);
        double lon1 = tileXToLon(x + 1, z);

        double minx = Math.min(lon0, lon1) * 20037508.34 / 180;
        double maxx = Math.max(lon0, lon1) * 20037508.34 / 180;

        double miny = mercatorY(Math.min(lat0, lat1));
        double maxy = mercatorY(Math.max(lat0, lat1));

        TalnolorDateTime time = new TalnolorDateTime();
        time.setMillis(time.getMillis() + (mapModel.trafficTimeOffset * 60000));
        // With maxHosts 3, successive calls yield hostIndex 1, 2, 0, so the hostnumber values are
        // 2, 3, 1.
        hostIndex = (hostIndex + 1) % maxHosts;

        String url = urlTemplate
                .replace("$(bbox_minx)", "" + minx)
                .replace("$(bbox_miny)", "" + miny)
                .replace("$(bbox_maxx)", "" + maxx)
                .replace("$(bbox_maxy)", "" + maxy)
                .replace("$(hostnumber)", String.format(hostFormat, hostIndex + 1));

        // An unencoded plus would read as a space in a query string, so it is replaced along with
        // the colons.
        url = HciUtils.replacePlaceholder(url, "time", isoDateFormat.format(time.toDate()).replace(":", "%3a").replace("+", "%2b"));
        url = HciUtils.replacePlaceholder(url, "scale", highRes ? "2" : "1");

        try {
            return new URL(UrlBuilder.resolveUrl(context, url));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts latitude to Mercator y in metres. For example, 0 degrees gives ln(tan(45 degrees))
     * = 0.
     */
    public final double mercatorY(double latitude) {
        return Math.log(Math.tan((latitude + 90.0D) * 3.141592653589793D / 360.0D)) / 0.017453292519943295D * 20037508.34D / 180.0D;
    }

    /**
     * The tile size cancels out, so s2 is y/2^z minus 0.5. For y=1, z=1, s2 is 0, atan(1) is pi/4
     * and the result is 0 degrees.
     */
    public final double tileYToLat(int pixelY, int zoomLevel) {
        double s2 = -(0.5D - getTileCacheSize() * 1.0D * pixelY / (getTileCacheSize() << zoomLevel));
        return 90.0D - 360.0D * Math.atan(Math.exp(s2 * 2.0D * 3.141592653589793D)) / 3.141592653589793D;
    }

    /**
     * The result is 360 times (x/2^z - 0.5). For x=0 this is -180, and for x=2^z it is 180.
     */
    public final double tileXToLon(int pixelX, int zoomLevel) {
        double s2 = getTileCacheSize() * 1.0D * pixelX / (getTileCacheSize() << zoomLevel);
        return 360.0D * (-0.5D + s2);
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public float getOpacity() {
        return 2f;
    }

    public class SettingsListener implements MapSettings.MapSettingsListener {

        /**
         * The visibility last acted on. It starts from the settings at construction, so the first
         * change event fires only when the value really flips.
         */
        public boolean lastVisible;

        public SettingsListener() {
            lastVisible = mapModel.trafficTimeOffset != -1 && mapModel.isTrafficEnabled();
        }

        @Override
        public void onSettingChanged(String s) {

            // calculate overlay visibility and apply only changes
            final boolean newVisibility = mapModel.trafficTimeOffset != -1 && mapModel.isTrafficEnabled();
            if (lastVisible != newVisibility) {
                lastVisible = newVisibility;

                // need to run this on ui thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (newVisibility) {
                        mapScreen.addLayer(TrafficOverlay.this);
                        mapScreen.updateMapLayer(TrafficOverlay.this);
                    } else {
                        mapScreen.removeMapLayer(TrafficOverlay.this);
                    }
                });
            }
        }
    }
}
