/*
 * A Kotlin one-argument function that maps a MapMarker to its location's key, or to an empty
 * string when createKey returns null. INSTANCE is shared by the joins in LocationOverlay.
 */
package app.map.overlay2;

import app.map.overlay.MapMarker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LocationKeyMapper extends Lambda<CharSequence> implements Function1<MapMarker, CharSequence> {
    public static final LocationKeyMapper INSTANCE = new LocationKeyMapper();

    public LocationKeyMapper() {
        super(1);
    }

    public final CharSequence invoke(MapMarker it) {
        String key = it.location.createKey();
        return key != null ? key : "";
    }
}
