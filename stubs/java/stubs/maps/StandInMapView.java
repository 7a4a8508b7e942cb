// Stand-in for the view of Google's map (Play services, not available under Robolectric): draws what the
// StandInMapDelegate keeps, plainly: a light background, circles, polylines, markers (their icons, or coloured dots)
// and the own location, placed by the camera; a tap selects the marker under it or reports the point to the map.
package stubs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StandInMapView extends View {
    public final StandInMapDelegate map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StandInMapView(Context context, StandInMapDelegate map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        setContentDescription("map");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(238, 235, 227));
        List<StandInMapObjects.CircleState> circles = new ArrayList<>(map.circles);
        circles.sort(Comparator.comparingDouble(c -> c.zIndex));
        for (StandInMapObjects.CircleState circle : circles) {
            if (!circle.visible || circle.center == null) {
                continue;
            }
            Point center = map.toScreen(circle.center);
            float radius = (float) map.metresToPixels(circle.radius, circle.center.latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.strokeWidth);
            paint.setColor(circle.strokeColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        List<StandInMapObjects.PolylineState> polylines = new ArrayList<>(map.polylines);
        polylines.sort(Comparator.comparingDouble(p -> p.zIndex));
        for (StandInMapObjects.PolylineState polyline : polylines) {
            if (!polyline.visible || polyline.points == null || polyline.points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < polyline.points.size(); i++) {
                Point point = map.toScreen(polyline.points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(Math.max(1f, polyline.width));
            paint.setColor(polyline.color);
            canvas.drawPath(path, paint);
        }
        for (StandInMapObjects.MarkerState marker : sortedMarkers()) {
            RectF bounds = markerBounds(marker);
            Object icon = marker.icon == null ? null : ObjectWrapper.unwrap(marker.icon);
            Bitmap bitmap = bitmapOf(icon);
            paint.setAlpha(255);
            if (bitmap != null) {
                canvas.save();
                Point at = map.toScreen(marker.position);
                canvas.rotate(marker.rotation, at.x, at.y);
                paint.setAlpha(Math.round(marker.alpha * 255));
                canvas.drawBitmap(bitmap, null, bounds, paint);
                canvas.restore();
            } else {
                // A marker without a bitmap icon becomes an unrotated dot of 16 dp, where the real
                // map draws its default pin.
                float hue = icon instanceof Float ? (Float) icon : 0f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.HSVToColor(Math.round(marker.alpha * 255), new float[]{hue, 1f, 0.9f}));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            Point at = map.toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(at.x, at.y, 8 * density, paint);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(at.x, at.y, 6 * density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(10 * density);
        canvas.drawText(String.format(Locale.ROOT, "map stand-in  %.5f, %.5f  zoom %.1f", map.camera.target.latitude,
                map.camera.target.longitude, map.camera.zoom), 4 * density, getHeight() - map.paddingBottom - 4 * density, paint);
    }

    private List<StandInMapObjects.MarkerState> sortedMarkers() {
        List<StandInMapObjects.MarkerState> markers = new ArrayList<>();
        for (StandInMapObjects.MarkerState marker : map.markers) {
            if (marker.visible && marker.position != null) {
                markers.add(marker);
            }
        }
        markers.sort(Comparator.comparingDouble(m -> m.zIndex));
        return markers;
    }

    private Bitmap bitmapOf(Object icon) {
        if (icon instanceof Bitmap) {
            return (Bitmap) icon;
        }
        if (icon instanceof Integer) {
            return BitmapFactory.decodeResource(getResources(), (Integer) icon);
        }
        if (icon instanceof String && ((String) icon).startsWith("file:")) {
            return BitmapFactory.decodeFile(((String) icon).substring(5));
        }
        return null;
    }

    /** Where a marker lies on the screen: its icon placed by its anchor, or a dot of 16 dp. */
    private RectF markerBounds(StandInMapObjects.MarkerState marker) {
        Point at = map.toScreen(marker.position);
        Bitmap bitmap = bitmapOf(marker.icon == null ? null : ObjectWrapper.unwrap(marker.icon));
        float width = bitmap != null ? bitmap.getWidth() : 16 * density;
        float height = bitmap != null ? bitmap.getHeight() : 16 * density;
        float left = at.x - marker.anchorU * width;
        float top = at.y - marker.anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * A tap goes to the topmost marker under it (the marker click listener may take it), else to the map click
     * listener with the point tapped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is handled, so markers cannot be dragged as they can on the real
        // map.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        try {
            List<StandInMapObjects.MarkerState> markers = sortedMarkers();
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (markerBounds(markers.get(i)).contains(event.getX(), event.getY())) {
                    if (map.markerClickListener != null && map.markerClickListener.zzb(markers.get(i))) {
                        return true;
                    }
                    // A marker tap that its listener does not consume falls through to the map
                    // click listener here; the real map instead opens the marker's info window and
                    // centres on it, with no map click.
                    break;
                }
            }
            if (map.mapClickListener != null) {
                map.mapClickListener.zzb(map.fromScreen(Math.round(event.getX()), Math.round(event.getY())));
            }
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
