/*
 * Extends the info window marker with a second icon bitmap and an optional MarkerInfoBox bubble,
 * both drawn around the projected point before the base class draws its own bitmap on top. Only
 * the base draw honours paused, so the icon and the bubble are drawn even while paused.
 */
package app.map.overlay5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import app.map.infobox.MarkerInfoBox;
import app.map.projection.WebMercatorProjection;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

public class BubbleInfoWindowOverlay extends InfoWindowOverlay {

    public MarkerInfoBox bubble;
    public Bitmap iconBitmap;

    public BubbleInfoWindowOverlay(Context c, GeoPoint position, String title, Bitmap bitmap, Bitmap iBitmap) {
        super(c, position, title, bitmap);

        this.iconBitmap = iBitmap;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean paused) {
        Point pt = ((WebMercatorProjection) mapView.projection).toScreenPoint(geoPoint, null);

        if (iconBitmap != null) {
            // The anchor fractions pick which pixel of the icon sits on the point: with anchor
            // 0.5/0.5, a 40x40 icon and a point at (100,200), the icon's top-left lands at
            // (80,180).
            float dx = pt.x - (anchorX * iconBitmap.getWidth());
            float dy = pt.y - (anchorY * iconBitmap.getHeight());

            matrix.setTranslate(dx, dy);
            matrix.postRotate(rotation, pt.x, pt.y);

            canvas.drawBitmap(iconBitmap, matrix, bitmapPaint);
        }

        if (bubble != null) {

            // The bubble's vertical offset depends on the combined map and marker rotation,
            // shifted by 45 degrees.
            float markerRotation = mapView.mapState.rotation + rotation + 45f;

            Point offset = new Point(0, bubble.getRadialOffset(markerRotation));

            // Save and restore keep the translation and counter-rotation from affecting
            // super.draw.
            canvas.save();
            canvas.translate(pt.x, pt.y);
            canvas.rotate(-mapView.mapState.rotation);

            bubble.draw(canvas, offset);

            canvas.restore();
        }

        super.draw(canvas, mapView, paused);
    }

    // override the default setter-methods
    @Override
    public void setIconBitmap(Bitmap icon) {
        iconBitmap = icon;
    }

    @Override
    public void setBubble(MarkerInfoBox boxDrawable) {
        bubble = boxDrawable;
    }
}
