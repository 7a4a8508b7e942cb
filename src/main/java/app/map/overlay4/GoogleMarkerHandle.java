/*
 * Adds removal and access to the underlying Google Maps Marker to the rotatable and info-box
 * marker contracts.
 */
package app.map.overlay4;

import app.map.infobox.InfoBoxHost;
import app.map.infobox.RotatableMarker;

import com.google.android.gms.maps.model.Marker;

public interface GoogleMarkerHandle extends RotatableMarker, InfoBoxHost {
    void remove();

    Marker getRemoteMarker();
}
