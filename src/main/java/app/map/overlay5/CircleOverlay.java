/*
 * Draws a stroked circle whose centre and radius are given in map terms by a CircleData. The paint
 * is set up once from the data's stroke width, color and style. Its z-index is the data's scaled
 * radius, so MapOverlayList.zOrder sorts circles by size. Each draw projects the centre and
 * converts the radius to pixels for the current map.
 */
package app.map.overlay5;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.annotation.NonNull;

import app.map.marker.CircleData;
import app.map.overlay.StrokeStyle;
import app.map.projection.WebMercatorProjection;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

/**
 * An overlay showing a circle on the map.
 *
 * @property circle the {@link CircleData}
 */
public final class CircleOverlay extends MapOverlay {

    public final CircleData circle;
    public final Paint paint;
    public final Point centerPoint;

    public CircleOverlay(@NonNull CircleData circle) {
        this.circle = circle;
        centerPoint = new Point();
        paint = new Paint();
        paint.setStrokeWidth(circle.circleStrokeWidth);
        paint.setColor(circle.color);
        paint.setStyle(Paint.Style.STROKE);
        StrokeStyle style = circle.style;
        DashPathEffect effect = null;
        if (style != null) {
            // dash patterns for the dashed stroke styles, all others are drawn solid
            int ordinal = style.ordinal();
            // Ordinal 1 gives 10 px dashes with 10 px gaps, and ordinal 2 gives 20 px dashes with
            // 20 px gaps, both starting at phase 0.
            if (ordinal == 1) {
                effect = new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F);
            } else if (ordinal == 2) {
                effect = new DashPathEffect(new float[]{20.0F, 20.0F}, 0.0F);
            }
        }
        // A null effect means a solid stroke, which covers a null style and every other ordinal.
        paint.setPathEffect(effect);
        // With the zOrder comparator, which sorts ascending, smaller circles come before larger
        // ones.
        zIndex = circle.scaledRadius;
    }

    @Override
    public void draw(
            @NonNull Canvas canvas,
            @NonNull MapView mapView,
            boolean hidden) {
        if (hidden) return;

        GeoPoint center = circle.center;
        // Passes the centerPoint field as the output target and uses whatever point the projection
        // returns.
        Point centerPoint = ((WebMercatorProjection) mapView.projection).toScreenPoint(center, this.centerPoint);
        // The radius is converted on every draw, so its pixel size follows the current map scale.
        float radiusInPixels = ((WebMercatorProjection) mapView.projection).metersToPixels(circle.radius);
        canvas.drawCircle(
                centerPoint.x,
                centerPoint.y,
                radiusInPixels,
                paint);
    }
}
