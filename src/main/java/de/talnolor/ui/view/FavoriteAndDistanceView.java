/*
 * Shows a location's distance from the current position as text, with an optional direction arrow
 * and an optional favourite star in one horizontal row. The location, the current position and the
 * direction flag are each stored by their setter, which then calls update(). Because update()
 * reads all three stored values again, the setters can be called in any order and only the final
 * values count. The star is set on its own by setShowFavorite and update() never touches it.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.GeoUtils;
import app.util.AppUtils;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * How far a location is from the current position, optionally with an arrow pointing to it and
 * a favourite star. Without a current position nothing is shown.
 */
public class FavoriteAndDistanceView extends LinearLayout {
    private final ImageView favoriteView;
    private final ArrowView directionView;
    private final TextView distanceView;
    private boolean showDirection;
    private Location location;
    private GeoPoint currentLocation;

    public FavoriteAndDistanceView(Context context) {
        this(context, null);
    }

    public FavoriteAndDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels for the current screen; the star and the arrow both get a square of this
        // size.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        favoriteView = new ImageView(context);
        favoriteView.setImageResource(android.R.drawable.btn_star_big_on);
        // The star stays hidden until setShowFavorite(true) is called.
        favoriteView.setVisibility(GONE);
        addView(favoriteView, new LayoutParams(size, size));
        directionView = new ArrowView(context);
        directionView.setActive(true);
        // The arrow starts hidden; only update() shows it, once both points are known and
        // showDirection is true.
        directionView.setVisibility(GONE);
        addView(directionView, new LayoutParams(size, size));
        distanceView = new TextView(context);
        addView(distanceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShowFavorite(boolean showFavorite) {
        // Only the star's visibility changes here, so it does not depend on whether a location or
        // position is set.
        favoriteView.setVisibility(showFavorite ? VISIBLE : GONE);
    }

    public void setShowDirection(boolean showDirection) {
        this.showDirection = showDirection;
        update();
    }

    public void setLocation(Location location) {
        this.location = location;
        update();
    }

    /** The current position; null hides distance and direction. */
    public void setCurrentLocation(GeoPoint currentLocation) {
        this.currentLocation = currentLocation;
        update();
    }

    private void update() {
        // If either point is missing, the text is cleared and the arrow hidden. showDirection is
        // kept, so the arrow comes back once both points are set again.
        if (location == null || currentLocation == null) {
            distanceView.setText(null);
            directionView.setVisibility(GONE);
            return;
        }
        GeoPoint target = location.getPoint();
        distanceView.setText(AppUtils.formatDistance(getContext(), GeoUtils.distanceMeters(currentLocation, target)));
        if (showDirection) {
            // The bearing from the current position to the target is cast to float for the arrow's
            // orientation.
            directionView.setOrientation((float) GeoUtils.bearing(currentLocation, target));
            directionView.setVisibility(VISIBLE);
        } else {
            directionView.setVisibility(GONE);
        }
    }
}
