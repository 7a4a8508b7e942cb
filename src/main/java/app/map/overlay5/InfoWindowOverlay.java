/*
 * Draws a map marker bitmap at a geographic point. When the marker is selected and has a title, it
 * also draws a white, black-bordered callout bubble holding the title above the marker. The
 * constructor measures the title and builds the bubble outline once, in coordinates relative to
 * the projected point. draw places the bitmap, drawLabel shifts that outline to the current screen
 * position, and onTouch uses its bounds for hit testing. A tap inside a selected bubble reports
 * the overlay's location to the map component's callback, while a tap on the icon is consumed.
 */
package app.map.overlay5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import app.map.infobox.MarkerInfoBox;
import app.map.overlay3.LocationItem;
import app.map.projection.WebMercatorProjection;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.android.R;
import de.talnolor.haconmap.component.HaconMapComponent;
import de.talnolor.haconmap.view.MapView;

public class InfoWindowOverlay extends MapOverlay {

    public Context context;
    public GeoPoint geoPoint;
    public float padding;
    public float boxWidth, boxHeight;
    public Bitmap bitmap;
    public String text;
    public float rotation;
    /**
     * Scaled touch slop in pixels, added to every side of the icon hit rectangle in onTouch.
     */
    public int touchSlop;
    public Paint bitmapPaint;
    public Paint textPaint;
    public Path bubblePath;
    public Paint fillPaint, borderPaint;
    /**
     * Set only when both title and bitmap exist, and used for the vertical placement of the bubble
     * and the text.
     */
    public int iconHeight;

    /*
     * true, if this item should be rendered selected
     */
    public boolean selected;

    /**
     * Fractions of the bitmap width and height placed on the projected point, so 0.5/0.5 centres
     * the icon; setAnchor keeps them within 0 to 1.
     */
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    /**
     * Bounds of the bubble outline relative to the projected point, left null unless both title
     * and bitmap were given, which onTouch checks.
     */
    public RectF bounds;
    public Matrix matrix = new Matrix();
    public final Point screenPoint = new Point();

    public InfoWindowOverlay(Context c, GeoPoint position, String title, Bitmap icon) {
        super();

        this.selected = false;
        this.context = c;
        this.geoPoint = position;
        this.text = title;
        this.bitmap = icon;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        padding = c.getResources().getDimension(R.dimen.haf_map_infowindow_padding);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(c.getResources().getDimension(R.dimen.haf_map_infowindow_textsize));
        textPaint.setColor(Color.BLACK);

        // Without a title, boxWidth and boxHeight stay 0.
        if (title != null) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(title, 0, title.length(), textBounds);

            // For example, text bounds 60 wide and 12 high with padding 8 give a box of 76 by 28.
            boxWidth = textBounds.right - textBounds.left + 2 * padding;
            boxHeight = textBounds.bottom - textBounds.top + 2 * padding;
        }

        Paint.FontMetrics metrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(metrics);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(c.getResources().getDimension(R.dimen.haf_map_infowindow_border_width));
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);

        bubblePath = new Path();
        // The outline starts at the top of a centre-anchored icon and slopes out to shoulders a
        // quarter icon width either side, three quarters of the icon height up. It then runs along
        // the box and closes back to the tip. With a 40x40 icon and a 76x28 box, the tip is at
        // (0,-20), the shoulders at (plus or minus 10,-30), and the box spans x -38 to 38 and y
        // -30 to -58.
        if (title != null && bitmap != null) {
            iconHeight = bitmap.getHeight();
            bubblePath.moveTo(0, -iconHeight / 2f);
            bubblePath.lineTo(-bitmap.getWidth() / 4f, -iconHeight / 4f * 3);
            bubblePath.lineTo(-boxWidth / 2f, -iconHeight / 4f * 3);
            bubblePath.lineTo(-boxWidth / 2f, -iconHeight / 4f * 3 - boxHeight);
            bubblePath.lineTo(boxWidth / 2f, -iconHeight / 4f * 3 - boxHeight);
            bubblePath.lineTo(boxWidth / 2f, -iconHeight / 4f * 3);
            bubblePath.lineTo(bitmap.getWidth() / 4f, -iconHeight / 4f * 3);
            bubblePath.close();

            bounds = new RectF();
            bubblePath.computeBounds(bounds, true);
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean paused) {
        if (paused)
            return;

        if (bitmap != null) {
            ((WebMercatorProjection) mapView.projection).toScreenPoint(geoPoint, screenPoint);

            matrix.setTranslate(
                    screenPoint.x - (anchorX * bitmap.getWidth()),
                    screenPoint.y - (anchorY * bitmap.getHeight()));
            // Counter-rotates the bitmap by the map rotation around the projected point, after the
            // anchor translation.
            matrix.postRotate(-mapView.mapState.rotation, screenPoint.x, screenPoint.y);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
    }

    @Override
    public void drawLabel(Canvas canvas, @NonNull MapView mapView, boolean paused) {
        if (paused)
            return;

        if (bitmap != null) {
            ((WebMercatorProjection) mapView.projection).toScreenPoint(geoPoint, screenPoint);
            // The bubble is drawn only for a selected marker with a title, and because bubblePath
            // is only built when a bitmap exists, the outer bitmap check is required.
            if (text != null && selected) {
                canvas.save();
                canvas.rotate(-mapView.mapState.rotation, screenPoint.x, screenPoint.y);
                // The outline is kept relative to the point, so it is shifted to screen position
                // for drawing and then shifted back; otherwise each frame would accumulate the
                // offset.
                bubblePath.offset(screenPoint.x, screenPoint.y);
                canvas.drawPath(bubblePath, fillPaint);
                canvas.drawPath(bubblePath, borderPaint);
                bubblePath.offset(-screenPoint.x, -screenPoint.y);
                // The text starts one padding in from the box's left edge, with its baseline one
                // padding above the box's bottom edge.
                canvas.drawText(text, screenPoint.x - boxWidth / 2f + padding, screenPoint.y - iconHeight / 4f * 3 - padding, textPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent ev, MapView mapView) {
        // Multi-touch gestures are never handled here.
        if (ev.getPointerCount() != 1)
            return false;

        if (bitmap != null) {
            Point point = ((WebMercatorProjection) mapView.projection).toScreenPoint(geoPoint, null);

            PointF touchPoint = new PointF(ev.getX(), ev.getY());

            boolean didClick = false;

            if (selected && bounds != null) {

                // Bounds are shifted to screen coordinates for the test and shifted back
                // afterwards, whether or not the tap hit.
                bounds.offset(point.x, point.y);
                // Touch coordinates are truncated to int before the containment test.
                if (bounds.contains((int) touchPoint.x, (int) touchPoint.y)) {

                    // report the location of this overlay to the map callback
                    HaconMapComponent.MapListener handler = (HaconMapComponent.MapListener) mapView.mapListener;

                    // Without a map listener, or when the component finds no location for this
                    // overlay, the tap is still counted as a bubble click but nothing is reported.
                    if (handler != null) {
                        Location loc =
                                handler.mapComponent.findLocationToOverlay(this);

                        if (handler.mapComponent.callback != null && loc != null) {
                            handler.mapComponent.callback.onLocationClicked(new LocationItem(loc));
                        }
                    }
                    didClick = true;
                }
                bounds.offset(-point.x, -point.y);
            }

            // The hit rectangle is centred on the projected point, whatever the anchor, and grows
            // by touchSlop on every side: a 40x40 icon at (100,100) with slop 8 covers 72 to 128
            // on both axes.
            RectF mLocationRect = new RectF(
                    point.x - bitmap.getWidth() / 2f - touchSlop,
                    point.y - bitmap.getHeight() / 2f - touchSlop,
                    point.x + bitmap.getWidth() / 2f + touchSlop,
                    point.y + bitmap.getHeight() / 2f + touchSlop
            );

            // A bubble tap returns false and leaves the event unconsumed; only an icon tap outside
            // the bubble returns true.
            if (!didClick && mLocationRect.contains(touchPoint.x, touchPoint.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks this item as selected, which shows its info window.
     *
     * @param mode true if the item is selected
     */
    @Override
    public void setSelected(boolean mode) {
        selected = mode;
    }

    /**
     * Sets the anchor point for an item. when drawing the items.
     *
     */
    public void setAnchor(float anchorX, float anchorY) {
        // Values outside 0 to 1 are ignored per axis, so setAnchor(0.5f, 1.2f) changes only
        // anchorX.
        if (anchorX >= 0 && anchorX <= 1)
            this.anchorX = anchorX;
        if (anchorY >= 0 && anchorY <= 1)
            this.anchorY = anchorY;
    }

    public void setIconBitmap(Bitmap icon) {
        // overridden by BubbleInfoWindowOverlay
    }
    public void setBubble(MarkerInfoBox bubble) {
        // overridden by BubbleInfoWindowOverlay
    }
}
