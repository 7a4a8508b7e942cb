/*
 * Holds camera and zoom settings as public mutable fields, with fluent setters that return the
 * same instance so calls can be chained. The enabled flag is also the animation flag, so
 * setAnimated and setEnabled write the same field.
 */
package app.map.api;

import app.map.overlay.UpdateListener;

import de.talnolor.data.GeoPoint;

public class MapOptions {

    public Float minZoom;
    public Float maxZoom;
    /**
     * Stays 14.5 until setZoom or setDefaultZoom overwrites it; both write this one field.
     */
    public Float defaultZoom = 14.5f;
    public Integer tileSize;
    public GeoPoint[] points;
    public Boolean enabled = false;
    public Boolean visible = false;
    public UpdateListener mapStyle;

    public boolean isEnabled() {
        // A null field counts as false instead of failing on unboxing.
        return enabled != null && enabled;
    }

    /**
     * Whether the camera moves animated; the same flag as enabled.
     */
    public boolean isAnimated() {
        return isEnabled();
    }

    public void setAnimated(boolean animated) {
        this.enabled = animated;
    }

    public MapOptions setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public MapOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MapOptions setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    /**
     * The zoom the camera moves to; the same value as setDefaultZoom.
     */
    public MapOptions setZoom(float zoom) {
        this.defaultZoom = zoom;
        return this;
    }

    public MapOptions setDefaultZoom(float defaultZoom) {
        this.defaultZoom = defaultZoom;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
