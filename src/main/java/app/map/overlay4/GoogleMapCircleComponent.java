/*
 * Holds the drawing state of one circle, copied from a MapCircle when the component is built:
 * center, radius, colour, stroke width and stroke style. It also holds a value drawn from the
 * shared SCALE_UNIT generator. GoogleMapCircleRenderer reads these fields to build the map circle
 * and keeps the resulting Circle in remoteCircle so it can later be removed.
 */
package app.map.overlay4;

import app.map.overlay.MapCircle;
import app.map.overlay.StrokeStyle;

import app.map.api.MapController;
import app.map.api.UniqueOffsetGenerator;

import app.map.infobox.Rotatable;

import com.google.android.gms.maps.model.Circle;

import de.talnolor.data.GeoPoint;

import java.util.Objects;

public final class GoogleMapCircleComponent implements Rotatable {
    /**
     * Shared by every instance; each constructor call sets radiusPixels from it by passing the
     * circle's zIndex to nextOffset.
     */
    public static final UniqueOffsetGenerator SCALE_UNIT = new UniqueOffsetGenerator(1005.0f);
    public final MapController mapComponent;
    public final MapCircle circle;
    /**
     * Returned by getRotation; the circle renderer passes it to CircleOptions as the circle's
     * z-index.
     */
    public float radiusPixels;
    public GeoPoint center;
    public float radius;
    public int fillColor;
    public float strokeWidth;
    public StrokeStyle strokeStyle;

    public Circle remoteCircle;

    public GoogleMapCircleComponent(MapController mapComponent, MapCircle circle) {
        this.mapComponent = mapComponent;
        this.circle = circle;
        this.center = circle.center;
        this.radius = circle.radius;
        this.fillColor = circle.colorBg;
        this.strokeWidth = circle.width;
        this.radiusPixels = SCALE_UNIT.nextOffset(circle.zIndex);
        boolean highlighted = circle.highlight;
        this.strokeStyle = circle.style;
    }

    /**
     * Equality and hashCode use only mapComponent and circle, so two components over the same
     * MapCircle are equal even if their copied style fields or remoteCircle differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GoogleMapCircleComponent)) return false;

        GoogleMapCircleComponent other = (GoogleMapCircleComponent) o;
        return Objects.equals(mapComponent, other.mapComponent) &&
                Objects.equals(this.circle, other.circle);
    }

    @Override
    public int hashCode() {
        int result = mapComponent != null ? mapComponent.hashCode() : 0;
        result = 31 * result + (circle != null ? circle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GoogleMapCircleComponent(mapComponent=" + mapComponent + ", circle=" + circle + ")";
    }

    /**
     * Returns radiusPixels, the value the renderer also uses as the z-index.
     */
    @Override
    public float getRotation() {
        return radiusPixels;
    }
}
