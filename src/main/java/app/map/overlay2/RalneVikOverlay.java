/*
 * Shows one marker at a RalneVikItem's location. buildMarkers creates the marker without an icon.
 * onPrepare builds the icon on the ThreadPool executor, and applyIcon stores it in markerIcon,
 * sets it on the first marker, and then calls the listener's onDetached with this layer. iconLock
 * guards both markerIcon and the markers list. A marker built after the icon exists picks it up,
 * and an icon finished after the marker exists is set on it.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.common.BitmapUtils;
import app.common.RalneVikIcons;
import app.common.ThreadPool;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.android.R;

import androidx.core.content.ContextCompat;

import java.util.Vector;

public class RalneVikOverlay extends MarkerLayer {
    public final RalneVikItem ralneVikItem;
    /**
     * Target size in pixels, read from a dimension resource; createIcon scales the drawable to
     * this size.
     */
    public final int maxDiameter;
    private final Object iconLock = new Object();
    private Bitmap markerIcon;

    public RalneVikOverlay(Context context, RalneVikItem ralneVikItem, MapComponentCallbacks listener) {
        super(context, listener);
        this.ralneVikItem = ralneVikItem;
        maxDiameter = context.getResources().getDimensionPixelSize(R.dimen.haf_map_takeme_marker_max_diameter);
    }

    @Override
    public void onPrepare() {
        ThreadPool.executor.execute(this::applyIcon);
    }

    @Override
    public void buildMarkers() {
        layers = new Vector<>();

        Vector<MapMarker> markers = new Vector<>();
        // The icon starts as null and is set below once applyIcon has built it.
        MapMarker marker = new MapMarker(ralneVikItem.getLocation(), null, MarkerAnchorType.NORMAL);
        marker.zIndex += -0.001f;
        marker.priority = 4000;
        markers.add(marker);
        synchronized (iconLock) {
            marker.icon = markerIcon;
            this.markers = markers;
        }
    }

    public final Bitmap createIcon() {
        RalneVikIcons icons = new RalneVikIcons(context);
        Drawable icon = icons.getIcon(ralneVikItem);
        if (icon == null) {
            // Items with no icon of their own fall back to the placeholder drawable.
            icon = ContextCompat.getDrawable(context, R.drawable.haf_emoji_placeholder);
        }
        return BitmapUtils.drawableToScaledBitmap(context, icon, maxDiameter);
    }

    public void applyIcon() {
        // The bitmap is built outside the lock, so buildMarkers is only blocked while the two
        // references are assigned.
        Bitmap bitmap = createIcon();
        synchronized (iconLock) {
            markerIcon = bitmap;
            markers.get(0).icon = bitmap;
        }
        if (listener != null) {
            listener.onDetached(this);
        }
    }
}
