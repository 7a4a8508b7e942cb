/*
 * Decides, once a current location sample arrives, whether a map tap landed on the own-location
 * marker or somewhere else. If the map exists, the component has a callback and the my-location
 * layer is on, the tap and the sample are projected to screen pixels and compared. A hit starts a
 * reverse lookup of the current position whose result reaches the callback as a LocationViewport.
 * Every other case, including a null sample or null tap position, falls back to the owner's
 * handleClick with the tapped LatLng.
 */
package app.map.callback;

import android.graphics.Point;
import android.os.RemoteException;
import android.view.ViewConfiguration;

import app.core.position.resolve.LocationResolver;
import app.map.overlay.event.MapCallback;
import app.map.overlay.viewport.LocationViewport;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.position.lookup.LookupResultHandler;

import com.google.android.gms.maps.model.LatLng;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.android.R;
import de.talnolor.googlemap.component.GoogleMapComponent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class MapTapListener implements LocationProvider.Callback {
    public final GoogleMapComponent.MapClickHandler owner;
    public final LatLng position;

    public MapTapListener(GoogleMapComponent.MapClickHandler mapClickHandler, LatLng latLng) {
        owner = mapClickHandler;
        position = latLng;
    }

    @Override
    public void onLocation(LocationSample locationSample) {
        GoogleMap googleMap = owner.component.getGoogleMap();
        if (owner.component.callback != null && googleMap != null) {
            // Stays false unless every check below passes, so any missing input leads to the
            // ordinary click path.
            boolean nearOwnLocation = false;
            if (position != null && locationSample != null && owner.component.getGoogleMap() != null) {
                GoogleMap currentMap = owner.component.getGoogleMap();
                boolean myLocationEnabled = currentMap.isMyLocationEnabled();
                if (myLocationEnabled) {
                    // The tap hits the own-location marker if it lies within the marker radius plus touch slop
                    GeoPoint locationPoint = locationSample.getPoint();
                    GeoPoint tapPoint = new GeoPoint(position.latitude, position.longitude);
                    Point locationPixels = owner.component.toPixels(locationPoint, null);
                    Point tapPixels = owner.component.toPixels(tapPoint, null);
                    int dx = Math.abs(locationPixels.x - tapPixels.x);
                    int dy = Math.abs(locationPixels.y - tapPixels.y);
                    // Pixel distance: dx 30 and dy 40 give 50, and with a marker radius of 40 plus
                    // a touch slop of 16 the limit is 56, so that tap counts as a hit.
                    double distance = Math.sqrt(dy * dy + dx * dx);
                    int touchSlop = ViewConfiguration.get(owner.component.context).getScaledTouchSlop();
                    if (distance <= owner.component.context.getResources()
                            .getDimensionPixelSize(R.dimen.haf_map_location_marker_radius) + touchSlop) {
                        nearOwnLocation = true;
                    }
                }
            }
            if (nearOwnLocation) {
                GeoPoint point = locationSample.getPoint();
                // The handler is built with the component's callback; onResult casts the listener
                // it receives to MapCallback and hands it the resolved location wrapped as a
                // viewport.
                owner.component.reverseLookupService.lookup(point, LocationResolver.TYPE_CURRENT_POSITION, new LookupResultHandler(owner.component.callback) {
                    @Override
                    public void onResult(Object listener, Location location) {
                        ((MapCallback) listener).onViewportSelected(new LocationViewport(location));
                    }
                });
                // Returning here skips handleClick, so a hit on the own location never also acts
                // as an ordinary map click.
                return;
            }
        }
        owner.handleClick(position);
    }
}
