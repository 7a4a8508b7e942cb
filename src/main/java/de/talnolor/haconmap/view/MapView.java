/*
 * Draws a Web Mercator map as a custom view and turns gestures into changes of its centre and
 * zoom, each followed by invalidate so the next frame uses them. onDraw draws the visible overlays
 * in z order, then every label in a second pass. A touch goes to the pinch detector, then, on a
 * lift without a drag, to the overlays topmost first, and otherwise to the gesture detector.
 * Window attachment drives the overlays' onAdd and onRemove calls.
 */
package de.talnolor.haconmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.map.overlay5.MapOverlay;
import app.map.overlay5.MapOverlayList;
import app.map.overlay5.TileOverlay;
import app.map.projection.MapProjection;
import app.map.projection.WebMercatorProjection;
import app.map.projection.MapViewHolder;
import app.map.render.core.tiles.OnlineTileLayer;
import app.map.render.core.tiles.source.TileSource;

import de.talnolor.data.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map drawn by the app itself (Web Mercator): its tiles and overlays (markers, lines, circles,
 * the own location) on a canvas, moved by dragging and zoomed by pinching or double tapping.
 */
public class MapView extends View {

    /**
     * The state of the map on screen.
     */
    public static class MapState {
        /**
         * Degrees the map is turned clockwise.
         */
        public float rotation;
    }

    /**
     * Told of taps on the map that no overlay took.
     */
    public interface TapListener {
        void onMapTapped(GeoPoint point);
    }

    public final MapProjection projection = new WebMercatorProjection(this);
    public final MapState mapState = new MapState();
    public final MapViewHolder viewHolder = new MapViewHolder(this);
    public final MapOverlayList overlays = new MapOverlayList(null);
    /**
     * Told of taps on the overlays (set by the map component).
     */
    public Object mapListener;
    public GeoPoint center = new GeoPoint(0, 0);
    public int zoom = 2;
    public int minZoom = 0;
    public int maxZoom = 20;
    public boolean rotationEnabled = true;
    public OnlineTileLayer tileLayer;
    public TileOverlay tileOverlay;
    /**
     * True while the view is in a window; setTileProvider checks it so a tile overlay gets onAdd
     * or onRemove only then.
     */
    public boolean attached;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Pinch factor gathered since the last zoom step; reset to 1 after each step.
     */
    public float pendingScale = 1f;
    /**
     * Cleared on each finger down and set by any scroll, so a lift after a drag skips the overlay
     * hit tests.
     */
    public boolean panned;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets onTouchEvent report the down as handled, so the view gets
                // the rest of the gesture.
                panned = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panned = true;
                scrollBy(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a TapListener hears the tap; any other value, or null, leaves the tap
                // unhandled.
                if (mapListener instanceof TapListener) {
                    ((TapListener) mapListener).onMapTapped(((WebMercatorProjection) projection).toGeoPoint(e.getX(), e.getY()));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The tapped spot becomes the centre; if the projection yields null, the zoom
                // still rises around the old centre.
                GeoPoint point = ((WebMercatorProjection) projection).toGeoPoint(e.getX(), e.getY());
                if (point != null) {
                    setMapCenter(point);
                }
                setZoom(zoom + 1);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply: three steps of 1.2 give 1.728, past 1.6, so zoom rises one
                // level; 0.8 then 0.7 give 0.56, below 0.6, so it falls one.
                pendingScale *= detector.getScaleFactor();
                if (pendingScale > 1.6f) {
                    setZoom(zoom + 1);
                    pendingScale = 1f;
                } else if (pendingScale < 0.6f) {
                    setZoom(zoom - 1);
                    pendingScale = 1f;
                }
                return true;
            }
        });
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * The zoom level; the flag (the zoom being reached while animating) makes no difference, as
     * zoom changes take effect at once.
     */
    public int getZoomLevel(boolean pending) {
        return zoom;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        // Clamps into [minZoom, maxZoom], e.g. 25 becomes 20 with the defaults, and redraws only
        // when the level really changes.
        int clamped = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (clamped != this.zoom) {
            this.zoom = clamped;
            invalidate();
        }
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public void setMapCenter(GeoPoint center) {
        this.center = center;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
        if (!enabled) {
            mapState.rotation = 0f;
            invalidate();
        }
    }

    /**
     * The visible part of the world at the current zoom, in world pixels measured from the
     * world's centre.
     */
    public Rect getScreenRect(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        // With a 1080 by 1920 view and the centre at world pixel (100, -50), the rect is (-440,
        // -1010, 640, 910).
        Point centerPixels = ((WebMercatorProjection) projection).toCenteredPoint(center, null, zoom);
        int halfWidth = getWidth() >> 1;
        int halfHeight = getHeight() >> 1;
        rect.set(centerPixels.x - halfWidth, centerPixels.y - halfHeight, centerPixels.x + halfWidth, centerPixels.y + halfHeight);
        return rect;
    }

    /**
     * Moves the map by screen pixels.
     */
    public void scrollBy(float dx, float dy) {
        // Before layout the size is zero and there is no middle to measure from.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The screen point lying dx, dy from the middle becomes the new centre; in a 1080-wide
        // view, dx 50 picks x 590.
        GeoPoint point = ((WebMercatorProjection) projection).toGeoPoint(getWidth() / 2f + dx, getHeight() / 2f + dy);
        if (point != null) {
            // Latitude stays within the Web Mercator limit of about ±85.05° and longitude within
            // ±180°.
            double latitude = Math.max(-85.05112878, Math.min(85.05112878, point.getLatitude()));
            double longitude = Math.max(-180.0, Math.min(180.0, point.getLongitude()));
            setMapCenter(new GeoPoint(latitude, longitude));
        }
    }

    /**
     * Shows the tiles of the layer beneath the other overlays.
     */
    public void setTileProvider(OnlineTileLayer layer) {
        // The old tile overlay leaves the list, and is told so only if it had been added to a
        // window.
        if (tileOverlay != null) {
            overlays.remove(tileOverlay);
            if (attached) {
                tileOverlay.onRemove(this);
            }
        }
        tileLayer = layer;
        tileOverlay = new TileOverlay(layer, viewHolder);
        // Index 0 together with the stable sort in getDrawOrder keeps the tiles ahead of overlays
        // with the same z-index.
        overlays.add(0, tileOverlay);
        if (attached) {
            tileOverlay.onAdd(this);
        }
        invalidate();
    }

    public void setTileSource(TileSource source) {
        if (tileLayer != null) {
            tileLayer.setTileSource(source);
            // The zoom range follows the source, min at least 0 and max at least min;
            // setZoom(zoom) then re-clamps the current level, e.g. 2 becomes 5 for a source from 5
            // to 18.
            minZoom = Math.max(0, source.getMinZoom());
            maxZoom = Math.max(minZoom, source.getMaxZoom());
            setZoom(zoom);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Walks a copy, so onAdd may change the overlay list without disturbing the loop.
        for (MapOverlay overlay : new ArrayList<>(overlays.items)) {
            overlay.onAdd(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        for (MapOverlay overlay : new ArrayList<>(overlays.items)) {
            overlay.onRemove(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The visible overlays in drawing order (lowest z-index first).
     */
    public List<MapOverlay> getDrawOrder() {
        // A new list on each call, so onTouchEvent can reverse it without touching the overlay
        // list.
        List<MapOverlay> ordered = new ArrayList<>();
        for (MapOverlay overlay : overlays.items) {
            if (overlay.visible) {
                ordered.add(overlay);
            }
        }
        Collections.sort(ordered, overlays.zOrder);
        return ordered;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<MapOverlay> ordered = getDrawOrder();
        for (MapOverlay overlay : ordered) {
            overlay.draw(canvas, this, false);
        }
        // Labels come after all overlay bodies so no body covers one; they are told whether the
        // map is rotated.
        boolean rotated = mapState.rotation != 0f;
        for (MapOverlay overlay : ordered) {
            overlay.drawLabel(canvas, this, rotated);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event, even a lift that an overlay then takes.
        scaleDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !panned) {
            List<MapOverlay> ordered = getDrawOrder();
            Collections.reverse(ordered);
            for (MapOverlay overlay : ordered) {
                if (overlay.onTouch(event, this)) {
                    // A cancelled copy makes the gesture detector drop the pending tap, so the map
                    // listener does not also get it.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    invalidate();
                    return true;
                }
            }
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // Falls back to View's own handling when the gesture detector did not take the event.
        return handled || super.onTouchEvent(event);
    }
}
