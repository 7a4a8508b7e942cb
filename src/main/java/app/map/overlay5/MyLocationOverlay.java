/*
 * Draws the current position as a blue dot, with a translucent accuracy circle when that circle is
 * larger than the dot. When a direction is known, it also draws a small arrow on the dot's rim.
 * Sizes are in density-scaled pixels, and one Paint, rectangle and offset point are reused across
 * frames.
 */
package app.map.overlay5;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;

import androidx.annotation.NonNull;

import app.map.projection.WebMercatorProjection;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

public final class MyLocationOverlay extends LocationOverlay {
    public final float density;
    public final Paint paint;
    public final RectF accuracyRect;
    public final PointF arrowOffset;
    public Point lastPoint;

    public MyLocationOverlay(@NonNull Context context, @NonNull MapView mapView) {
        super(context, mapView);
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;
        paint = new Paint();
        accuracyRect = new RectF();
        arrowOffset = new PointF();
        lastPoint = new Point();
    }

    @Override
    public void drawLocation(
            @NonNull Canvas canvas,
            @NonNull MapView mapView,
            @NonNull Location lastFix,
            @NonNull GeoPoint myLocation) {
        // accuracy holds a direction in degrees: the fix bearing when positive, otherwise the
        // compass heading from LocationOverlay.
        float accuracy = lastFix.getBearing() > 0 ? lastFix.getBearing() : heading;
        double angle = accuracy * Math.PI / 180;

        float accuracyPixels = ((WebMercatorProjection) mapView.projection).metersToPixels(lastFix.getAccuracy());
        lastPoint = ((WebMercatorProjection) mapView.projection).toScreenPoint(myLocation, lastPoint);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);

        // The accuracy circle is drawn only when its radius exceeds the 8 dp dot, first as a fill
        // at alpha 50 and then as an outline at alpha 128.
        if (accuracyPixels > 8 * density) {
            paint.setAlpha(50);
            canvas.drawCircle(lastPoint.x, lastPoint.y, accuracyPixels, paint);
            paint.setAlpha(128);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(lastPoint.x, lastPoint.y, accuracyPixels, paint);
            // Style is reset to fill so the dot and arrow are filled.
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setAlpha(255);
        canvas.drawCircle(lastPoint.x, lastPoint.y, 8 * density, paint);

        // A direction of 0 or less draws no arrow.
        if (accuracy > 0) {
            float radius = 9f * density;
            accuracyRect.left = lastPoint.x - radius;
            accuracyRect.top = lastPoint.y - radius;
            accuracyRect.right = lastPoint.x + radius;
            accuracyRect.bottom = lastPoint.y + radius;

            Path arrowPath = new Path();

            arrowOffset.x = 0;
            arrowOffset.y = -13f * density;

            // The tip is 13 dp from the centre, rotated clockwise from north: at density 2 and 90
            // degrees it sits 26 px right of the dot.
            arrowOffset.x = (float) ((-arrowOffset.y * Math.sin(angle)));
            arrowOffset.y *= Math.cos(angle);

            arrowPath.moveTo(lastPoint.x + arrowOffset.x, lastPoint.y + arrowOffset.y);
            // Canvas angles start at three o'clock and run clockwise, so a 45 degree sweep from
            // direction + 247.5 is centred on direction + 270, which points straight up when the
            // direction is 0.
            arrowPath.arcTo(accuracyRect, accuracy + 247.5f, 45f, false);
            arrowPath.lineTo(lastPoint.x + arrowOffset.x, lastPoint.y + arrowOffset.y);
            canvas.drawPath(arrowPath, paint);
        }
    }
}
