/*
 * Describes a circle overlay with a fixed center, radius and background color, plus a stroke
 * width, stroke style, draw order and highlight flag that can change. The constructor handles a
 * default-argument bitmask, and setWidth comes from Scalable. equals and hashCode compare all
 * seven fields, and toString lists them.
 */
package app.map.overlay;

import de.talnolor.data.GeoPoint;

import kotlin.jvm.internal.Intrinsics;

import support.text.builder.outline.StringBuilders;

public final class MapCircle implements Scalable {

    public final GeoPoint center;
    public final float radius;
    public final int colorBg;
    /**
     * These four fields are public and mutable, and equals and hashCode read them. Changing one
     * while the circle sits in a hash set or map breaks lookups.
     */
    public float width;
    public StrokeStyle style;
    public int zIndex;
    public boolean highlight;

    // the bits of defaults select the default values of style (16), zIndex (32) and highlight (64)
    public MapCircle(GeoPoint center, float radius, int colorBg, float width, StrokeStyle style, int zIndex, boolean highlight, int defaults) {
        StrokeStyle resolvedStyle;
        // Example: defaults = 48 (16 + 32) yields DASHED_STROKED and zIndex 0 while keeping the
        // passed highlight. When bit 16 is set, the style argument may be null.
        if ((defaults & 16) != 0) {
            resolvedStyle = StrokeStyle.DASHED_STROKED;
        } else {
            resolvedStyle = style;
        }
        // These checks run after the defaults are resolved, so a null style only throws when bit
        // 16 is clear.
        Intrinsics.checkNotNullParameter(center, "center");
        Intrinsics.checkNotNullParameter(resolvedStyle, "style");
        int resolvedZIndex = (defaults & 32) != 0 ? 0 : zIndex;
        boolean resolvedHighlight = (defaults & 64) != 0 ? false : highlight;
        this.center = center;
        this.radius = radius;
        this.colorBg = colorBg;
        this.width = width;
        this.style = resolvedStyle;
        this.zIndex = resolvedZIndex;
        this.highlight = resolvedHighlight;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapCircle)) {
            return false;
        }
        MapCircle mapCircle = (MapCircle) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0. This matches the
        // floatToIntBits values used in hashCode.
        if (!Intrinsics.areEqual(this.center, mapCircle.center) || Float.compare(this.radius, mapCircle.radius) != 0) {
            return false;
        }
        if ((this.colorBg == mapCircle.colorBg) && Float.compare(this.width, mapCircle.width) == 0 && Intrinsics.areEqual(this.style, mapCircle.style)) {
            return this.zIndex == mapCircle.zIndex && this.highlight == mapCircle.highlight;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        GeoPoint geoPoint = this.center;
        // Folds the same seven fields as equals, in declaration order with multiplier 31, so
        // circles that are equal hash alike.
        int floatToIntBits = (((((((Float.floatToIntBits(this.radius) + ((geoPoint != null ? geoPoint.hashCode() : 0) * 31)) * 31) + this.colorBg) * 31) + Float.floatToIntBits(this.width)) * 31) + (this.style != null  ? this.style.hashCode() : 0)) * 31;
        int i3 = (floatToIntBits + this.zIndex) * 31;
        return i3 + (this.highlight ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.newBuilder("MapCircle(center=");
        builder.append(this.center);
        builder.append(", radius=");
        builder.append(this.radius);
        builder.append(", colorBg=");
        builder.append(this.colorBg);
        builder.append(", width=");
        builder.append(this.width);
        builder.append(", style=");
        builder.append(this.style);
        builder.append(", zIndex=");
        builder.append(this.zIndex);
        builder.append(", highlight=");
        builder.append(this.highlight);
        builder.append(")");
        return builder.toString();
    }
}
