package app.map.overlay4;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.infobox.MarkerInfoBox;

import com.google.android.gms.maps.model.LatLng;

import de.talnolor.data.GeoPoint;
import de.talnolor.googlemap.component.GoogleMapComponent;

import h.z.l0;

import i.c.a.c.g.b;
import i.c.a.c.g.j.a;
import i.c.a.c.g.j.j_2;
import i.c.a.c.g.j.k_2;
import i.c.a.c.g.j.o;

/**
 * Live journey marker built from up to three map markers: the base marker from the superclass, a
 * second icon marker just below it, and an optional info box marker.
 */
public class RotatingMarker extends GoogleMarkerComponent {
    public MarkerInfoBox bubbleCache;
    public Bitmap icon2;
    public a iconDescriptor2;
    public j_2 marker = null;
    public volatile Boolean released = Boolean.FALSE;
    public float normalZIndex;
    public float selectedZIndex;
    public j_2 infoBoxMarker;
    public final LiveMapMarker source;

    public RotatingMarker(LiveMapMarker liveMapMarker, Bitmap bitmap, Bitmap bitmap2, GoogleMapComponent googleMapComponent) {
        // The start position is the journey's position at construction time.
        super(l0.O(bitmap), null, googleMapComponent, liveMapMarker.journey.getPositionAt(System.currentTimeMillis(), null, true), liveMapMarker.journey.getName(), true);
        source = liveMapMarker;
        icon2 = bitmap2;
        iconDescriptor2 = l0.O(bitmap2);
        setZIndex(liveMapMarker.zIndex);
    }

    /**
     * Sets the z-index on all existing markers without changing the stored normal and selected
     * levels.
     */
    public final void applyZIndex(float f2) {
        zIndex = f2;
        j_2 remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            remoteMarker.g(f2);
        }
        // The icon marker sits just below the base marker, the info box marker on its level
        j_2 remoteMarker2 = marker;
        if (remoteMarker2 != null) {
            remoteMarker2.g(getZIndex() - 3.90625E-4f);
        }
        j_2 remoteMarker3 = infoBoxMarker;
        if (remoteMarker3 != null) {
            remoteMarker3.g(getZIndex());
        }
    }

    @Override
    public void addToMap(b googleMap) {
        super.addToMap(googleMap);
        j_2 remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            // The base marker keeps rotation 0. The heading is applied to the second marker in
            // setRotation.
            remoteMarker.e(0.0f);
        }
        // The second marker is created only once; adding to the map again keeps the existing one.
        if (marker == null) {
            k_2 markerOptions = new k_2();
            markerOptions.n = getAlpha();
            markerOptions.f = anchorU;
            markerOptions.g = anchorV;
            markerOptions.h_3 = isDraggable();
            markerOptions.j = isFlat();
            markerOptions.e = iconDescriptor2;
            markerOptions.l = infoAnchorU;
            markerOptions.m = infoAnchorV;
            markerOptions.H(new LatLng(position.getLatitude(), position.getLongitude()));
            markerOptions.k = getRotation();
            markerOptions.c = getTitle();
            markerOptions.o = getZIndex() - 3.90625E-4f;
            markerOptions.i_4 = isVisible();
            marker = googleMap.a(markerOptions);
        }
    }

    @Override
    public MapMarker getMapLayer() {
        // Live markers have no map layer.
        return null;
    }

    @Override
    public void setZIndex(float f2) {
        normalZIndex = f2;
        // Selected markers are drawn above all others
        selectedZIndex = f2 + 487.0f;
        applyZIndex(f2);
    }

    @Override
    public void setLabelShown(boolean z, Context context) {
        // The label can only be shown once the second marker exists.
        boolean z2 = this.marker != null && z;
        // Only a change of state swaps the icon: showing uses a bitmap built from icon2, and
        // hiding restores the plain descriptor.
        if (infoWindowShown && !z2) {
            j_2 remoteMarker = this.marker;
            if (remoteMarker != null) {
                remoteMarker.c(iconDescriptor2);
            }
        } else if (!infoWindowShown && z2) {
            a bitmapDescriptor = l0.O(i.c.c.p.h_2.z(context, icon2));
            j_2 remoteMarker2 = this.marker;
            if (remoteMarker2 != null) {
                remoteMarker2.c(bitmapDescriptor);
            }
        }
        j_2 remoteMarker3 = this.marker;
        if (remoteMarker3 != null) {
            remoteMarker3.b(anchorU, anchorV);
        }
        infoWindowShown = z2;
        // The selected z-index applies while the label is shown.
        applyZIndex(z2 ? selectedZIndex : normalZIndex);
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        icon2 = bitmap;
        iconDescriptor2 = l0.O(bitmap);
        j_2 remoteMarker = this.marker;
        if (remoteMarker != null) {
            remoteMarker.c(iconDescriptor2);
        }
    }

    @Override
    public void remove() {
        super.remove();
        j_2 remoteMarker = this.marker;
        if (remoteMarker != null) {
            remoteMarker.a();
        }
        marker = null;
        j_2 remoteMarker2 = this.infoBoxMarker;
        if (remoteMarker2 != null) {
            remoteMarker2.a();
        }
        infoBoxMarker = null;
    }

    public void release() {
        // After release, setPosition still moves the base position but no longer updates the
        // second or info box markers.
        synchronized (released) {
            released = Boolean.TRUE;
            if (infoBoxMarker != null) {
                infoBoxMarker.a();
            }
            infoBoxMarker = null;
        }
    }

    @Override
    public void setRotation(float f2) {
        // The base rotation follows the map bearing, e.g. bearing 90 gives -(270) % 360 = -270.
        super.setRotation(-(360.0f - mapComponent.getBearing()) % 360.0f);
        j_2 remoteMarker = marker;
        if (remoteMarker != null) {
            // The given heading goes only to the second icon marker.
            remoteMarker.e(f2);
        }
        j_2 remoteMarker2 = this.infoBoxMarker;
        if (remoteMarker2 != null) {
            remoteMarker2.e(-(360.0f - mapComponent.getBearing()) % 360.0f);
        }
    }

    @Override
    public void setVisible(boolean z) {
        visible = z;
        j_2 remoteMarker = this.remoteMarker;
        if (remoteMarker != null) {
            remoteMarker.f(z);
        }
        j_2 remoteMarker2 = marker;
        if (remoteMarker2 != null) {
            remoteMarker2.f(z);
        }
        j_2 remoteMarker3 = this.infoBoxMarker;
        if (remoteMarker3 != null) {
            remoteMarker3.f(z);
        }
    }

    @Override
    public void setMarkerStyle(int style, Context context) {
        // Style 0 drops the info box. Any other style reuses the cached box, or creates one, and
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
        super.setPosition(geoPoint);
        synchronized (released) {
            if (released.booleanValue()) {
                return;
            }
        }
        j_2 remoteMarker = marker;
        if (remoteMarker != null) {
            remoteMarker.d(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }
        MarkerInfoBox markerInfoBox = bubbleCache;
        if (markerInfoBox != null) {
            // The info box's vertical anchor is its radial offset divided by its height, negated,
            // e.g. offset 30 and height 120 give -0.25.
            float radialOffset = (float) markerInfoBox.getRadialOffset((getRotation() - mapComponent.getBearing()) + 45.0f);
            float relativeOffset = radialOffset / markerInfoBox.getTotalHeight();
            float infoAnchorOffset = -relativeOffset;
            // The info box marker is created lazily, only once both a bitmap and a map are
            // available. Later calls move it, re-anchor it and replace its bitmap.
            if (infoBoxMarker == null) {
                b googleMap = mapComponent.getGoogleMap();
                Bitmap createBitmap = markerInfoBox.createBitmap(true);
                if (createBitmap != null && googleMap != null) {
                    k_2 markerOptions = new k_2();
                    markerOptions.n = getAlpha();
                    markerOptions.f = 0.5f;
                    markerOptions.g = infoAnchorOffset;
                    markerOptions.h_3 = isDraggable();
                    markerOptions.j = isFlat();
                    markerOptions.e = l0.O(createBitmap);
                    markerOptions.l = infoAnchorU;
                    markerOptions.m = infoAnchorV;
                    markerOptions.H(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                    markerOptions.k = getRotation();
                    markerOptions.c = getTitle();
                    markerOptions.o = getZIndex();
                    markerOptions.i_4 = isVisible();
                    infoBoxMarker = googleMap.a(markerOptions);
                }
            } else {
                infoBoxMarker.d(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                infoBoxMarker.b(0.5f, infoAnchorOffset);
                Bitmap createBitmap2 = markerInfoBox.createBitmap(false);
                if (createBitmap2 != null) {
                    infoBoxMarker.c(l0.O(createBitmap2));
                }
            }
        }
        // An info box marker whose box is missing or empty is removed.
        if (infoBoxMarker != null && (markerInfoBox == null || markerInfoBox.isEmpty())) {
            infoBoxMarker.a();
            infoBoxMarker = null;
        }
    }

    @Override
    public float getRotation() {
        j_2 remoteMarker = marker;
        // Before the second marker exists, the locally stored rotation is returned; afterwards the
        // remote marker's value is returned.
        if (remoteMarker == null) {
            return rotation;
        }
        try {
            return remoteMarker.a.r0();
        } catch (RemoteException e) {
            throw new o(e);
        }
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
