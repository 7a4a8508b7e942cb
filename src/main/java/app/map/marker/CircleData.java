/*
 * Holds a map circle's drawing values, read from the source circle at construction, and owns the
 * one CircleOverlay built for them. Its rotation value is an offset drawn from a generator shared
 * by every instance and seeded from the circle's zIndex.
 */
package app.map.marker;

import app.map.overlay5.CircleOverlay;
import app.map.overlay5.MapOverlay;
import app.map.overlay.MapCircle;
import app.map.overlay.StrokeStyle;
import app.map.api.UniqueOffsetGenerator;
import app.map.infobox.Rotatable;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.component.HaconMapComponent;

public final class CircleData implements Rotatable {
   /**
    * Static, so all instances draw from this one generator; each construction draws one value.
    */
   public static final UniqueOffsetGenerator DEFAULT_RADIUS = new UniqueOffsetGenerator(1005.0F);
   public GeoPoint center;
   public int color;
   public float radius;
   public float scaledRadius;
   public float circleStrokeWidth;
   public StrokeStyle style;
   public final MapCircle circle;
   public final HaconMapComponent mapComponent;
   public final MapOverlay overlay;

   public CircleData(HaconMapComponent mapComponent, MapCircle circle) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mapComponent, "mapComponent");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(circle, "circle");
      this.mapComponent = mapComponent;
      this.circle = circle;
      // Center holds the same GeoPoint object as the circle, while radius, colour, width and the
      // derived offset are primitive copies that later circle changes do not reach.
      this.center = this.circle.center;
      this.radius = this.circle.radius;
      this.color = this.circle.colorBg;
      this.circleStrokeWidth = this.circle.width;
      this.scaledRadius = DEFAULT_RADIUS.nextOffset(this.circle.zIndex);
      this.style = this.circle.style;
      // The overlay is created last so every field it may read from this object is already
      // assigned.
      this.overlay = (MapOverlay)(new CircleOverlay(this));
   }

   @Override
   public float getRotation() {
      return this.scaledRadius;
   }
}
