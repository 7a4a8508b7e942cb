/*
 * A FavoriteLayer for one Location that builds its markers in the constructor and re-runs
 * onPrepare whenever onUpdate fires. Identity is based on content: equals and hashCode both use
 * the comma-joined location keys of the markers, so two overlays whose markers have the same keys
 * in the same order are equal.
 */
package app.map.overlay2;

import android.content.Context;

import app.map.overlay.MapComponentCallbacks;
import app.map.overlay.MarkerAnchorType;

import de.talnolor.data.Location;

import kotlin.collections.CollectionsKt;

public final class LocationOverlay extends FavoriteLayer implements LocationListener {
    public LocationOverlay(final Context context, Location location, MarkerAnchorType locationParamsType, MapComponentCallbacks callback) {
        super(context, location, locationParamsType, callback);
        buildMarkers();
    }

    @Override
    public void onUpdate() {
        this.onPrepare();
    }


    @Override
    public boolean equals(Object other) {
        // Two overlays are equal when their joined marker keys match.
        final LocationOverlay o = other instanceof LocationOverlay ? (LocationOverlay) other : null;
        return o != null && o.markerKeys().equals(markerKeys());
    }

    private String markerKeys() {
        // Uses ", " as the separator, with no prefix or postfix and no limit (-1). Example: keys
        // "A" and "B" give "A, B", and a null key adds an empty entry.
        return CollectionsKt.joinToString(markers, ", ", "", "", -1, "...", LocationKeyMapper.INSTANCE);
    }

    /**
     * Uses the same join as markerKeys, so overlays that are equal also have equal hashes.
     */
    @Override
    public int hashCode() {
        // the hash is built from the keys of all marker locations
        return CollectionsKt.joinToString(markers,
                ", ",
                "",
                "",
                -1,
                "...",
                LocationKeyMapper.INSTANCE).hashCode();
    }
}
