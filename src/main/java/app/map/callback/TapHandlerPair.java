/*
 * Holds a callback handler of the map component together with the MapStyle it belongs to; both
 * fields are fixed at construction.
 */
package app.map.callback;

import app.map.overlay.MapStyle;

import de.talnolor.googlemap.component.GoogleMapComponent;

import com.google.android.gms.maps.GoogleMap;

public class TapHandlerPair {
    public final MapStyle source;
    public final GoogleMapComponent.CallbackHandler tapHandler;

    public TapHandlerPair(GoogleMapComponent.CallbackHandler callbackHandler, MapStyle mapStyle) {
        tapHandler = callbackHandler;
        source = mapStyle;
    }
}
