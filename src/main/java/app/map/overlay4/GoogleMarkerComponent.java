/*
 * Keeps the state of one Google Maps marker in fields and mirrors it onto the remote Marker once
 * one exists. addToMap2 turns the bitmap or icon resource into a BitmapDescriptor and, if no
 * marker is attached yet, builds one from the fields. Setters store the value and forward it to an
 * attached marker; getters read the marker when attached, else the field. Several fields feed
 * differently named marker properties: infoWindowEnabled feeds flat, elevation feeds rotation, and
 * heading and zIndex feed the z-index.
 */
package app.map.overlay4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.common.BitmapUtils;

import app.map.overlay.MapMarker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.talnolor.data.GeoPoint;
import de.talnolor.googlemap.component.GoogleMapComponent;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public abstract class GoogleMarkerComponent implements GoogleMarkerHandle {

    public final GoogleMapComponent mapComponent;
    public Bitmap bitmap;
    public GeoPoint position;
    public float alpha = 1.0f;
    public float elevation = 0.0f;
    public String title = null;
    public boolean draggable = false;
    public boolean infoWindowEnabled = true;
    public float anchorU = 0.5f;
    public float anchorV = 0.5f;
    public int iconResId = 0;
    public boolean clickable;
    /**
     * Null until addToMap2 runs or after remove; every getter and setter checks it to choose
     * between the field and the live marker.
     */
    public Marker remoteMarker;
    public float infoAnchorU = 0.5f;
    public float infoAnchorV = 0.0f;
    public BitmapDescriptor iconDescriptor = null;
    public boolean visible = true;
    public float zIndex = 1;
    /** Counts the remote markers created by addToMap2 since the last remove. */
    public int attachCount;
    public float rotation = 0.0f;
    public boolean infoWindowShown;

    /**
     * A marker passed in counts as attached, so addToMap2 creates no second one and attachCount
     * stays 0.
     */
    public GoogleMarkerComponent(BitmapDescriptor iconDescriptor, Marker remoteMarker, GoogleMapComponent mapComponent, GeoPoint position, String title, boolean visible) {
        this.title = title;
        this.position = position;
        this.iconDescriptor = iconDescriptor;
        this.mapComponent = mapComponent;
        this.visible = visible;
        this.remoteMarker = remoteMarker;
    }

    @Override
    public void setLabelShown(boolean shown, Context ctx) {
        this.infoWindowShown = shown;
    }

    @Override
    public void remove() {
        // The label flag and attach count are reset with the marker, so a later addToMap2 starts
        // from the cached fields.
        infoWindowShown = false;
        if (remoteMarker != null) {
            remoteMarker.remove();
        }
        remoteMarker = null;
        attachCount = 0;
    }

    @Override
    public void setHeading(float heading) {
        this.rotation = heading;
        this.zIndex = heading;
        if(remoteMarker != null) {
            remoteMarker.setZIndex(heading);
        }
    }

    public void addToMap2(GoogleMap googleMap) {
        // A bitmap takes precedence over a resource id, and an existing descriptor is never
        // replaced. For example, with bitmap null and iconResId set, the drawable is loaded
        // through the map component's context and converted.
        if (bitmap != null && this.iconDescriptor == null) {
            this.iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        } else if (iconResId != 0 && this.iconDescriptor == null) {
            Drawable drawable = ContextCompat.getDrawable(mapComponent.getContext(), iconResId);
            Bitmap bitmap =  BitmapUtils.drawableToBitmap(drawable);
            this.iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        // The getters used below return the cached fields here, because remoteMarker is still null
        // in this branch.
        if (remoteMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.alpha(getAlpha());
            options.anchor(anchorU, anchorV);
            options.draggable(isDraggable());
            // flat comes from isInfoWindowEnabled and the marker's rotation from getElevation.
            options.flat(isInfoWindowEnabled());
            options.icon(iconDescriptor);
            options.infoWindowAnchor(infoAnchorU, infoAnchorV);
            options.position(new LatLng(position.getLatitude(), position.getLongitude()));
            options.rotation(getElevation());
            options.title(getTitle());
            options.zIndex(zIndex);
            options.visible(isVisible());
            remoteMarker = googleMap.addMarker(options);
            attachCount++;
        }
    }

    /**
     * Adds the marker to the map; subclasses with further markers add those too.
     */
    public void addToMap(GoogleMap googleMap) {
        addToMap2(googleMap);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (remoteMarker != null) {
            remoteMarker.setZIndex(zIndex);
        }
    }

    public float getZIndex() {
        if (remoteMarker == null) {
            return zIndex;
        }
        return remoteMarker.getZIndex();
    }

    /**
     * The marker's rotation is kept in elevation, which addToMap2 reads for the marker's rotation.
     */
    public void setRotation(float rotation) {
        this.elevation = rotation;
        if (remoteMarker != null) {
            remoteMarker.setRotation(rotation);
        }
    }

    public boolean isFlat() {
        return isInfoWindowEnabled();
    }

    @Override
    public void setSelected(boolean highlight) {
        // Selection toggles draggability, which addToMap2 also reads through isDraggable.
        this.draggable = highlight;
        if (remoteMarker != null) {
            remoteMarker.setDraggable(highlight);
        }
    }

    @Override
    public abstract MapMarker getMapLayer();

    @Override
    public void setScale(float scale) {
        // Scale is stored in elevation and applied as the marker's rotation, the same path
        // setRotation uses.
        this.elevation = scale;
        if (remoteMarker != null) {
            remoteMarker.setRotation(scale);
        }
    }

    @Override
    public void setPosition(GeoPoint point) {
        this.position = point;
        if (remoteMarker != null) {
            remoteMarker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
        }
    }

    @Override
    public void setHighlighted(boolean isHighlighted) {
        // Only clickable is set; it is not passed to MarkerOptions or to the marker.
        this.clickable = isHighlighted;
    }

    @Override
    public Marker getRemoteMarker() {
        return remoteMarker;
    }

    @Override
    public void setIcon(Bitmap bitmap) {
    }

    /**
     * Like the other getters, this prefers the live marker's value once attached, so changes made
     * on the marker directly show up.
     */
    public float getAlpha() {
        if (remoteMarker == null) {
            return alpha;
        }
        return remoteMarker.getAlpha();
    }

    public float getElevation() {
        if (remoteMarker == null) {
            return elevation;
        }
        return remoteMarker.getRotation();
    }

    public String getTitle() {
        if (remoteMarker == null) {
            return title;
        }
        return remoteMarker.getTitle();
    }

    /**
     * Once attached this reports the marker's z-index, where setHeading writes the heading.
     */
    public float getRotation() {
        if (remoteMarker == null) {
            return rotation;
        }
        return remoteMarker.getZIndex();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (remoteMarker != null) {
            remoteMarker.setVisible(visible);
        }
    }

    public boolean isDraggable() {
        if (remoteMarker == null) {
            return draggable;
        }
        return remoteMarker.isDraggable();
    }

    public boolean isInfoWindowEnabled() {
        if (remoteMarker == null) {
            return infoWindowEnabled;
        }
        return remoteMarker.isFlat();
    }

    public boolean isVisible() {
        if (remoteMarker == null) {
            return visible;
        }
        return remoteMarker.isVisible();
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        if (remoteMarker != null) {
            remoteMarker.setAnchor(anchorU, anchorV);
        }
    }

    public void setInfoWindowEnabled(boolean enabled) {
        this.infoWindowEnabled = enabled;
        if (remoteMarker != null) {
            remoteMarker.setFlat(enabled);
        }
    }

    public void setIconResource(int iconResId) {
        // Clearing bitmap and the descriptor makes the resource id the icon source for the next
        // addToMap2. When a marker is attached, the icon is rebuilt now and the anchor is set
        // again.
        this.bitmap = null;
        this.iconDescriptor = null;
        this.iconResId = iconResId;
        if (remoteMarker != null) {
            Drawable drawable = ContextCompat.getDrawable(mapComponent.getContext(), iconResId);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            this.iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            remoteMarker.setIcon(iconDescriptor);
            remoteMarker.setAnchor(anchorU, anchorV);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // iconResId is reset to 0 so the bitmap becomes the only icon source; with a null bitmap,
        // addToMap2 then builds no descriptor.
        this.iconResId = 0;
        this.iconDescriptor = null;
        this.bitmap = bitmap;
        if (remoteMarker != null) {
            this.iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            remoteMarker.setIcon(iconDescriptor);
            remoteMarker.setAnchor(anchorU, anchorV);
        }
    }
}
