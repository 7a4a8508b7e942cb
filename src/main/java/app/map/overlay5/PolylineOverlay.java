package app.map.overlay5;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

import app.map.overlay.StrokeStyle;
import app.map.projection.WebMercatorProjection;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.view.MapView;

import java.util.List;

/**
 * Draws the points as one stroked path, with an optional border path underneath. Segments are
 * clipped to a rectangle that reaches two canvas widths and heights past each side.
 */
public class PolylineOverlay extends MapOverlay {
    public List<GeoPoint> points;

    public Path path;
    public Point startPoint = new Point();
    public Point endPoint = new Point();
    public Point clippedStart = new Point();
    public Point lastPoint = new Point();
    private final Point clippedEnd = new Point();

    public int borderColor;
    public float strokeWidth;
    public float borderWidth;
    public int strokeColor;
    public Paint strokePaint;
    public Paint borderPaint;

    /**
     * Creates a new PolylineOverlay with a given layout.
     *
     * @param points List of points that make up this polyline
     * @param strokeWidth width of polyline
     * @param strokeColor color of polyline
     * @param borderWidth width of polyline border, no border is drawn unless it is positive
     * @param borderColor color of polyline border
     */
	public PolylineOverlay(List<GeoPoint> points, float strokeWidth, int strokeColor, float borderWidth, int borderColor) {
	    this.points = points;
        this.strokeWidth = strokeWidth;
	    this.strokeColor = strokeColor;
	    this.borderWidth = borderWidth;
	    this.borderColor = borderColor;

	    initPaints();
	}

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, and fewer than two points give no segment.
        if (shadow || points.size() < 2) {
            return;
        }

        WebMercatorProjection projection = (WebMercatorProjection) mapView.projection;

        // Clear path
        path.rewind();

        // Initialize
        lastPoint.set(0,0);
        int outsideScreenOffset = canvas.getWidth() * 2;
        int outsideScreenOffsetY = canvas.getHeight() * 2;
        // The clip rectangle for a 1080x1920 canvas runs from (-2160,-3840) to (3240,5760). Cut
        // ends land on its border, far outside the visible canvas.
        Rect clipRect = new Region(-outsideScreenOffset, -outsideScreenOffsetY, canvas.getWidth() + outsideScreenOffset, canvas.getHeight() + outsideScreenOffsetY).getBounds();

        // The first point is projected once here. Each later end point becomes the next segment's
        // start, so every point is projected only once.
        projection.toScreenPoint(points.get(0), endPoint);
        boolean endOnScreen = clipRect.contains(endPoint.x, endPoint.y);

        for (int i = 0; i < points.size() - 1; i++) {
            startPoint.set(endPoint.x, endPoint.y);

            // convert GeoPoint to Screen coordinates
            projection.toScreenPoint(points.get(i+1), endPoint);

            // check if either Point is on the Screen
            boolean startOnScreen = endOnScreen;
            endOnScreen = clipRect.contains(endPoint.x, endPoint.y);


            // Clip Segment on Viewport
            clippedStart.set(startPoint.x, startPoint.y);
            // A copy is clipped because clipSegment moves its first argument. A true result keeps
            // segments whose two ends both lie outside but which cross the rectangle.
            boolean lineClipped = clipSegment(clippedStart, endPoint, clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);

            if (!startOnScreen && !endOnScreen && !lineClipped) {
                // Do not draw if Point not in Viewbox
                continue;
            }

            if (!startOnScreen) {
                startPoint.set(clippedStart.x, clippedStart.y);
            }

            clippedEnd.set(endPoint.x, endPoint.y);
            if (!endOnScreen) {
                // This clips a copy of endPoint, pulling it back toward the already clipped start.
                clipSegment(clippedEnd, startPoint, clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
            }

            // Consecutive segments continue one subpath. lastPoint starts at (0,0), where a
            // rewound Path also begins, so a first start at the origin needs no moveTo.
            if (!startPoint.equals(lastPoint)) {
                path.moveTo(startPoint.x, startPoint.y);
            }
            path.lineTo(clippedEnd.x, clippedEnd.y);
            lastPoint.set(clippedEnd.x, clippedEnd.y);
        }

        // The border is drawn first so the stroke covers its middle. It only shows when
        // borderWidth exceeds strokeWidth: 10 against 6 leaves 2 px on each side.
        if (borderPaint != null) {
            canvas.drawPath(path, borderPaint);
        }

        canvas.drawPath(path, strokePaint);
    }

    /**
     * Clip the line from pt2 to pt1 at the bounding rectangle.
     * @param pt1 point that is moved onto the rectangle's edge if the line crosses it
     * @param pt2 other end of the line
     * @param x1 left bound
     * @param y1 top bound
     * @param x2 right bound
     * @param y2 bottom bound
     * @return true if a line was clipped false if not.
     */
    public final boolean clipSegment(Point pt1, Point pt2, int x1, int y1, int x2, int y2) {
        // Coordinates are made relative to pt2, so the line passes through the origin and a
        // crossing at x gives y = x * actualY / actualX. pt1 is shifted back before every
        // return.
        pt1.offset(-pt2.x, -pt2.y);

        int sx = x1 - pt2.x;
        int sy = y1 - pt2.y;
        int ex = x2 - pt2.x;
        int ey = y2 - pt2.y;
        int clippedX = 0;
        int clippedY = 0;
        boolean horizontalClip = false;
        boolean verticalClip = false;
        int actualX = pt1.x;
        int actualY = pt1.y;

        if (actualX < sx) {
            clippedX = sx;
            // Example: pt1 at (-100,50) relative to pt2, with left bound -40, gives clippedY = -40
            // * 50 / -100 = 20.
            clippedY = (int) ((float) clippedX * (float) actualY / (float) actualX);
            horizontalClip = true;
        } else if (actualX > ex) {
            clippedX = ex;
            clippedY = (int) ((float) clippedX * (float) actualY / (float) actualX);
            horizontalClip = true;
        }

        float minX = Math.min(actualX, 0);
        float maxX = Math.max(actualX, 0);
        float minY = Math.min(actualY, 0);
        float maxY = Math.max(actualY, 0);

        // The crossing must lie within the other bounds and strictly between the two ends. min and
        // max include the origin, which is pt2.
        if (horizontalClip && clippedY >= sy && clippedY <= ey && clippedX > minX && clippedX < maxX && clippedY > minY && clippedY < maxY) {
            pt1.set(clippedX, clippedY);
            pt1.offset(pt2.x, pt2.y);
            return true;
        }

        // If no left or right edge crossing was accepted, the top and bottom edges are tried the
        // same way.
        if (actualY < sy) {
            clippedY = sy;
            clippedX = (int) ((float) actualX * (float) clippedY / (float) actualY);
            verticalClip = true;
        } else if (actualY > ey) {
            clippedY = ey;
            clippedX = (int) ((float) actualX * (float) clippedY / (float) actualY);
            verticalClip = true;
        }

        if (verticalClip && clippedX >= sx && clippedX <= ex && clippedX > minX && clippedX < maxX && clippedY > minY && clippedY < maxY) {
            pt1.set(clippedX, clippedY);
            pt1.offset(pt2.x, pt2.y);
            return true;
        }

        pt1.offset(pt2.x, pt2.y);
        return false;
    }

	/**
	 * This rebuilds path and paints from the current fields. Styles set by applyLineStyle are
	 * lost. borderPaint is cleared when borderWidth is not positive.
	 */
	public final void initPaints() {
	    path = new Path();

	    strokePaint = new Paint();
	    strokePaint.setAntiAlias(false);
        strokePaint.setColor(strokeColor);
	    strokePaint.setStrokeWidth(strokeWidth);
	    strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = null;
        if (borderWidth > 0) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(false);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void applyLineStyle(StrokeStyle strokeStyle) {
        if (strokeStyle == null) {
            strokeStyle = StrokeStyle.SOLID_STROKED;
        }

        // ordinal 0: solid, 1: dotted, 2: dashed
        switch (strokeStyle.ordinal()) {
            // BUTT resets any round or square cap left by an earlier style.
            case 0: {
                strokePaint.setPathEffect(null);
                strokePaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            }

            case 1: {
                float dist = 0.1f;

                // A 0.1 px dash with a round cap draws a dot one stroke wide. Width 4 gives
                // intervals {0.1, 8}, repeating every 8.1 px.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{dist, strokeWidth * 2}, 1f));
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            }

            case 2: {
                // The square cap adds half the width at each end. Width 4 gives intervals {4, 12},
                // which show as about 8 px dashes with 8 px gaps.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth * 3}, 1f));
                strokePaint.setStrokeCap(Paint.Cap.SQUARE);
                break;
            }
            default:
                break;
        }
    }
}
