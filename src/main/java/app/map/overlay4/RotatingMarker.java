/*
 * Draws a moving vehicle as up to three Google map markers at one position. The base marker comes
 * from the superclass, and its rotation only counters the map bearing. An icon marker built from a
 * second bitmap carries the heading, and an optional info box marker can be added. Setters for
 * z-index, visibility, rotation, label and position update every marker that exists, so callers
 * can use the object before or after the extra markers are created. addToMap creates the icon
 * marker, setPosition creates, moves or drops the info box marker, and once release has run,
 * setPosition stops moving the extra markers.
 */
package app.map.overlay4;

import app.hci.util.HciUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.infobox.MarkerInfoBox;

import com.google.android.gms.maps.model.LatLng;

import de.talnolor.data.GeoPoint;
import de.talnolor.googlemap.component.GoogleMapComponent;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class RotatingMarker extends GoogleMarkerComponent {
    /**
     * Info box for the current style; null when the style is 0.
     */
    public MarkerInfoBox bubbleCache;
    public Bitmap icon2;
    public BitmapDescriptor iconDescriptor2;
    /**
     * Icon marker showing icon2; created by addToMap and cleared by remove.
     */
    public Marker marker = null;
    /**
     * Set by release; once true, setPosition still moves the base marker but not the others.
     */
    public volatile Boolean released = Boolean.FALSE;
    public float normalZIndex;
    /**
     * normalZIndex plus 487, applied while the label is shown.
     */
    public float selectedZIndex;
    public Marker infoBoxMarker;
    public final LiveMapMarker source;

    public RotatingMarker(LiveMapMarker liveMapMarker, Bitmap bitmap, Bitmap bitmap2, GoogleMapComponent googleMapComponent) {
        super(BitmapDescriptorFactory.fromBitmap(bitmap), null, googleMapComponent, liveMapMarker.vehicle.getPointAt(System.currentTimeMillis(), null, true), liveMapMarker.vehicle.getName(), true);
        source = liveMapMarker;
        icon2 = bitmap2;
        iconDescriptor2 = BitmapDescriptorFactory.fromBitmap(bitmap2);
        setZIndex(liveMapMarker.zIndex);
    }

    /**
     * Sets the level without recomputing the normal and selected levels, so setLabelShown can
     * switch between them.
     */
    public final void applyZIndex(float level) {
        zIndex = level;
        Marker remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            remoteMarker.setZIndex(level);
        }
        // The icon marker sits just below the base marker, the info box marker on its level
        Marker remoteMarker2 = marker;
        if (remoteMarker2 != null) {
            remoteMarker2.setZIndex(getZIndex() - 3.90625E-4f);
        }
        Marker remoteMarker3 = infoBoxMarker;
        if (remoteMarker3 != null) {
            remoteMarker3.setZIndex(getZIndex());
        }
    }

    @Override
    public void addToMap(GoogleMap googleMap) {
        // The base marker is added first; its rotation is reset to 0 here, and setRotation later
        // turns it against the bearing.
        super.addToMap2(googleMap);
        Marker remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            remoteMarker.setRotation(0.0f);
        }
        // The icon marker is created only once; a second addToMap keeps the existing one until
        // remove clears it.
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.alpha(getAlpha());
            markerOptions.anchor(anchorU, anchorV);
            markerOptions.draggable(isDraggable());
            markerOptions.flat(isFlat());
            markerOptions.icon(iconDescriptor2);
            markerOptions.infoWindowAnchor(infoAnchorU, infoAnchorV);
            markerOptions.position(new LatLng(position.getLatitude(), position.getLongitude()));
            markerOptions.rotation(getRotation());
            markerOptions.title(getTitle());
            // Uses the same settings as the base marker apart from the icon and this z-index
            // offset, which matches what applyZIndex sets.
            markerOptions.zIndex(getZIndex() - 3.90625E-4f);
            markerOptions.visible(isVisible());
            marker = googleMap.addMarker(markerOptions);
        }
    }

    @Override
    public MapMarker getMapLayer() {
        return null;
    }

    @Override
    public void setZIndex(float level) {
        normalZIndex = level;
        // Selected markers are drawn above all others
        selectedZIndex = level + 487.0f;
        applyZIndex(level);
    }

    @Override
    public void setLabelShown(boolean shown, Context context) {
        // The label can only be shown when the icon marker exists; otherwise the state is forced
        // to hidden.
        boolean showLabel = this.marker != null && shown;
        // Icons change only on a transition: hiding restores the plain icon, and showing builds a
        // haloed copy of icon2.
        if (infoWindowShown && !showLabel) {
            Marker remoteMarker = this.marker;
            if (remoteMarker != null) {
                remoteMarker.setIcon(iconDescriptor2);
            }
        } else if (!infoWindowShown && showLabel) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(HciUtils.addMarkerHalo(context, icon2));
            Marker remoteMarker2 = this.marker;
            if (remoteMarker2 != null) {
                remoteMarker2.setIcon(bitmapDescriptor);
            }
        }
        Marker remoteMarker3 = this.marker;
        if (remoteMarker3 != null) {
            // Applied on every call, not only on transitions.
            remoteMarker3.setAnchor(anchorU, anchorV);
        }
        infoWindowShown = showLabel;
        // Switches between the stored levels, so after setZIndex(10) showing the label moves the
        // markers from 10 to 497.
        applyZIndex(showLabel ? selectedZIndex : normalZIndex);
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        // Keeps the plain bitmap so a later halo is built from it; if the label is shown, a haloed
        // descriptor is applied right away.
        icon2 = bitmap;
        iconDescriptor2 = BitmapDescriptorFactory.fromBitmap(bitmap);
        Marker remoteMarker = this.marker;
        if (remoteMarker != null) {
            remoteMarker.setIcon(infoWindowShown ? BitmapDescriptorFactory.fromBitmap(HciUtils.addMarkerHalo(mapComponent.context, bitmap)) : iconDescriptor2);
        }
    }

    @Override
    public void remove() {
        // Both extra markers are removed and nulled after the base one, so addToMap can build a
        // fresh icon marker.
        super.remove();
        Marker remoteMarker = this.marker;
        if (remoteMarker != null) {
            remoteMarker.remove();
        }
        marker = null;
        Marker remoteMarker2 = this.infoBoxMarker;
        if (remoteMarker2 != null) {
            remoteMarker2.remove();
        }
        infoBoxMarker = null;
    }

    public void release() {
        synchronized (released) {
            // From now on setPosition returns before touching the extra markers; the info box
            // marker is removed right away.
            released = Boolean.TRUE;
            if (infoBoxMarker != null) {
                infoBoxMarker.remove();
            }
            infoBoxMarker = null;
        }
    }

    @Override
    public void setRotation(float heading) {
        // The base marker turns by -(360 - bearing) % 360, so bearing 90 gives -270, the same
        // direction as 90; only the icon marker takes the heading.
        super.setRotation(-(360.0f - mapComponent.getBearing()) % 360.0f);
        Marker remoteMarker = marker;
        if (remoteMarker != null) {
            remoteMarker.setRotation(heading);
        }
        Marker remoteMarker2 = this.infoBoxMarker;
        if (remoteMarker2 != null) {
            remoteMarker2.setRotation(-(360.0f - mapComponent.getBearing()) % 360.0f);
        }
    }

    @Override
    public void setVisible(boolean show) {
        visible = show;
        Marker remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            remoteMarker.setVisible(show);
        }
        Marker remoteMarker2 = marker;
        if (remoteMarker2 != null) {
            remoteMarker2.setVisible(show);
        }
        Marker remoteMarker3 = this.infoBoxMarker;
        if (remoteMarker3 != null) {
            remoteMarker3.setVisible(show);
        }
    }

    @Override
    public void setMarkerStyle(int style, Context context) {
        // Style 0 drops the info box; any other style reuses the cached box or creates one, and
        // stores the style as its flags.
        MarkerInfoBox markerInfoBox = style == 0 ? null : this.bubbleCache;
        if (style != 0) {
            if (markerInfoBox == null) {
                markerInfoBox = new MarkerInfoBox(this, context);
            }
            markerInfoBox.flags = style;
        }
        bubbleCache = markerInfoBox;
    }

    @Override
    public void setPosition(GeoPoint geoPoint) {
        // The base position moves even after release; the extra markers are skipped from then on.
        super.setPosition(geoPoint);
        synchronized (released) {
            if (released.booleanValue()) {
                return;
            }
        }
        Marker remoteMarker = marker;
        if (remoteMarker != null) {
            remoteMarker.setPosition(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }
        MarkerInfoBox markerInfoBox = bubbleCache;
        if (markerInfoBox != null) {
            // The offset for the marker rotation minus the map bearing, plus 45, becomes a
            // fraction of the box height and is negated for the anchor: an offset of 30 on a box
            // 60 high gives anchor v -0.5.
            float radialOffset = (float) markerInfoBox.getRadialOffset((getRotation() - mapComponent.getBearing()) + 45.0f);
            float relativeOffset = radialOffset / markerInfoBox.getTotalHeight();
            float infoAnchorOffset = -relativeOffset;
            // The first pass creates the marker from createBitmap(true); later passes move it and
            // refresh its icon from createBitmap(false).
            if (infoBoxMarker == null) {
                GoogleMap googleMap = mapComponent.getGoogleMap();
                Bitmap createBitmap = markerInfoBox.createBitmap(true);
                // No marker is added without both a bitmap and a map, so the next position update
                // tries again.
                if (createBitmap != null && googleMap != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.alpha(getAlpha());
                    markerOptions.anchor(0.5f, infoAnchorOffset);
                    markerOptions.draggable(isDraggable());
                    markerOptions.flat(isFlat());
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createBitmap));
                    markerOptions.infoWindowAnchor(infoAnchorU, infoAnchorV);
                    markerOptions.position(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                    markerOptions.rotation(getRotation());
                    markerOptions.title(getTitle());
                    markerOptions.zIndex(getZIndex());
                    markerOptions.visible(isVisible());
                    infoBoxMarker = googleMap.addMarker(markerOptions);
                }
            } else {
                infoBoxMarker.setPosition(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                infoBoxMarker.setAnchor(0.5f, infoAnchorOffset);
                Bitmap createBitmap2 = markerInfoBox.createBitmap(false);
                if (createBitmap2 != null) {
                    infoBoxMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmap2));
                }
            }
        }
        // A marker left with no info box, or with an empty one, is removed here.
        if (infoBoxMarker != null && (markerInfoBox == null || markerInfoBox.isEmpty())) {
            infoBoxMarker.remove();
            infoBoxMarker = null;
        }
    }

    @Override
    public float getRotation() {
        // The heading lives on the icon marker once it exists; before that, the stored rotation
        // field is used.
        Marker remoteMarker = marker;
        if (remoteMarker == null) {
            return rotation;
        }
        return remoteMarker.getRotation();
    }

    @Override
    public LiveMapMarker getMapElement() {
        return source;
    }

    @Override
    public MarkerInfoBox getInfoBox() {
        return bubbleCache;
    }
}
