/*
 * SnapTask runs as an AsyncTask in three steps. onPreExecute runs on the UI thread: it shows the
 * raw coordinates at once, converts a pixel box around the tap into geo bounds and keeps the
 * closest added location inside it. doInBackground then keeps that pick or, if there is none,
 * resolves a name for the tapped point. onPostExecute hands the result to the callback, which it
 * casts to ExpandingMapScreen. cancelSnap cancels whatever task is stored in the task field and
 * clears the field.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import app.common.GeoUtils;
import app.core.position.resolve.LocationResolver;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.ExpandingMapScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Snaps a picked map point to a nearby added location or,
 * if there is none, to a reverse geocoded location.
 */
public class LocationSnapper {
    public SnapListener callback;
    public BasicMapScreen mapScreen;
    public SnapTask task;
    /**
     * Half the side of the search box in pixels, read once from a dimension resource.
     */
    public int snapDistance;

    public LocationSnapper(BasicMapScreen mapScreen) {
        this.mapScreen = mapScreen;
        this.snapDistance = mapScreen.getContext().getResources().getDimensionPixelSize(R.dimen.haf_request_map_location_snap_distance);
    }

    /**
     * Cancel the ongoing snap process
     */
    public synchronized void cancelSnap() {
        if (task != null) {
            // cancel(false) does not interrupt a running doInBackground but marks the task
            // cancelled. The isCancelled checks then stop early, and AsyncTask skips
            // onPostExecute.
            task.cancel(false);
        }
        task = null;
    }

    /**
     * This interface declares no methods. Because the task casts the callback to
     * ExpandingMapScreen, any listener assigned here must be one, or the cast throws.
     */
    public interface SnapListener {
    }

    public class SnapTask extends AsyncTask<Void, Void, Location> {

        public GeoPoint point;
        /**
         * Set to true only when snappedLocation came from the box search in onPreExecute; it is
         * passed on to showPickedLocation.
         */
        public boolean recentered = false;
        /**
         * Written by onPreExecute as the nearest added location or null. doInBackground fills a
         * null with a geocoded location.
         */
        public Location snappedLocation;

        public SnapTask(GeoPoint p) {
            point = p;
        }

        @Override
        public Location doInBackground(Void... voids) {
            Context ctx = mapScreen.getContext();

            // Without a context the task cancels itself, and the null check below makes it return
            // null.
            if (ctx == null) {
                cancel(false);
            }

            if (ctx != null) {
                if (snappedLocation == null) {
                    // This blocking reverse geocode runs on the worker thread. Only the result's
                    // name is kept; it goes onto a location built from the tapped point, so the
                    // returned coordinates stay the picked ones.
                    Location location = new LocationResolver(ctx).resolve(point, 0);
                    // Checked right after the slow resolve, so a snap cancelled in the meantime
                    // yields nothing.
                    if (isCancelled()) return null;
                    snappedLocation = point.asLocation(2);
                    snappedLocation.setName(location.getName());
                } else {
                    this.recentered = true;
                }
                if (!isCancelled()) {
                    return snappedLocation;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Location validBestLocation) {
            super.onPostExecute(validBestLocation);

            // A null result comes from a missing context or a cancellation, and it is dropped here
            // as well.
            if (!isCancelled()) {
                if (callback != null && validBestLocation != null) {
                    ((ExpandingMapScreen) callback).showPickedLocation(validBestLocation, recentered);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Context ctx = mapScreen.getContext();
            if (ctx == null) {
                cancel(false);
            }

            if (ctx == null) return;

            // Gives immediate feedback before the background step: a location named by its
            // formatted coordinates, reported as not recentered.
            Location notedLoc = point.asLocation(0);
            notedLoc.setName(AppUtils.formatCoordinates(ctx, point));
            if (callback != null) {
                ((ExpandingMapScreen) callback).showPickedLocation(notedLoc, false);
            }

            GeoPoint validLoc = point;

            // get pixel values for the picked location
            Point cp = new Point();
            mapScreen.mapComponent.toPixels(validLoc, cp);

            // define corners respecting snap search distance
            Point[] rp = new Point[]{
                    new Point(cp.x - snapDistance, cp.y - snapDistance),
                    new Point(cp.x + snapDistance, cp.y + snapDistance)
            };

            // re-calculate corners into geo-coordinates
            ArrayList<GeoPoint> pl = new ArrayList<GeoPoint>(2);
            for (Point point : rp) {
                pl.add(mapScreen.mapComponent.fromPixels(point.x, point.y));
            }

            // keep only the added locations inside the snap box
            pl.remove(null);
            int s = pl.size();
            GeoPoint rgp[] = new GeoPoint[s];
            pl.toArray(rgp);
            // The loop below prunes this list in place with the iterator.
            List<Location> toCheck = mapScreen.mapComponent.getAddedLocations();
            Number minlong = null;
            Number minlat = null;
            Number maxlong = null;
            Number maxlat = null;

            // Screen y grows downward, so corner order need not match coordinate order. That is
            // why the bounds are taken as min and max over both corners.
            if (s >= 2) {
                minlong = rgp[0].getLongitudeE6();
                minlat = rgp[0].getLatitudeE6();
                maxlong = rgp[0].getLongitudeE6();
                maxlat = rgp[0].getLatitudeE6();
                for (GeoPoint point : rgp) {
                    minlong = Math.min(minlong.intValue(), point.getLongitudeE6());
                    maxlat = Math.max(maxlat.intValue(), point.getLatitudeE6());
                    maxlong = Math.max(maxlong.intValue(), point.getLongitudeE6());
                    minlat = Math.min(minlat.intValue(), point.getLatitudeE6());
                }

                Iterator<Location> it = toCheck.iterator();

                while (it.hasNext()) {
                    Location l = it.next();
                    GeoPoint p = l.getPoint();
                    // The bounds are inclusive: a location lying exactly on the box edge stays a
                    // candidate.
                    if (p.getLongitudeE6() < minlong.intValue() ||
                            p.getLongitudeE6() > maxlong.intValue() ||
                            p.getLatitudeE6() < minlat.intValue() ||
                            p.getLatitudeE6() > maxlat.intValue()) {
                        it.remove();
                    }
                }
            }

            if (!toCheck.isEmpty()) {
                // Picks the remaining location closest to the tapped point, as ordered by
                // GeoUtils.DistanceComparator.
                snappedLocation = Collections.min(toCheck, new GeoUtils.DistanceComparator(validLoc));
            } else {
                // No added location lies in range, so doInBackground falls back to reverse
                // geocoding.
                snappedLocation = null;
            }
        }


    }
}
