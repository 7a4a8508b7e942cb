/*
 * Serves map tiles from a single URL template taken from a SortablePoint's code. The constructor
 * fixes the retina flag and tile size from the screen density, and getTileUrl fills the tile and
 * scale placeholders before resolving the result through UrlBuilder. Enabling, adding and removing
 * have no effect.
 */
package app.map.tile;

import android.content.Context;
import android.widget.RelativeLayout;

import app.map.overlay.TileLayerSource;
import app.net.http.UrlBuilder;
import app.push.subscription.SortablePoint;

import app.hci.util.HciUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlTileLayer implements TileLayerSource {

    public final String url;
    public final Context appContext;

    public boolean retina;
    public int tileSize;

    public UrlTileLayer(SortablePoint point, Context context) {
        // Holds the application context, which getTileUrl passes to UrlBuilder.
        this.appContext = context.getApplicationContext();
        this.url = point.code;

        // Density 2.0 or above counts as retina, so 1.5 gives 256-pixel tiles; 512 also needs a
        // non-null URL that HciUtils.isScaleUrl accepts.
        retina = context.getResources().getDisplayMetrics().density >= 2;
        tileSize = retina && url != null && HciUtils.isScaleUrl(url) ? 512 : 256;
    }


    @Override
    public void setEnabled(boolean active) {
    }

    @Override
    public void addTo(RelativeLayout mainView) {

    }

    @Override
    public void removeFrom(RelativeLayout mainView) {

    }

    @Override
    public float getOpacity() {
        return 1000;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public URL getTileUrl(int zoom, int x, int y) {
        // Without a URL template no tile can be built; a malformed resolved URL also yields null.
        if (this.url == null) {
            return null;
        }

        String resolvedRawUrl = HciUtils.replaceTilePlaceholders(url, x, y, zoom);
        String scaledUrl = HciUtils.replacePlaceholder(resolvedRawUrl, "scale", this.retina ? "2" : "1");

        try {
            return new URL(UrlBuilder.resolveUrl(appContext, scaledUrl));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public int getMinZoom() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getMaxZoom() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getTileSize() {
        return tileSize;
    }

    @Override
    public int getTileCacheSize() {
        return tileSize;
    }

    @Override
    public String getCopyright() {
        return null;
    }
}
