/*
 * Keeps a marker's position, title, icon, anchor and stacking order in fields and copies each
 * change onto an InfoWindowOverlay once addTo has created one. Every setter writes the field,
 * updates the overlay only when it exists, then asks the map component to redraw, so setters can
 * be called before and after attachment. invalidate only forgets the overlay, so a later addTo
 * builds a new one from the stored fields. Subclasses supply the info box and the map element or
 * layer they stand for.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay5.InfoWindowOverlay;
import app.map.overlay5.MapOverlay;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.infobox.InfoBoxHost;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.component.HaconMapComponent;
import de.talnolor.haconmap.view.MapView;

public abstract class MarkerBase implements MapObject, InfoBoxHost {
    public final HaconMapComponent mapComponent;
    public GeoPoint position;
    /**
     * Applied as the overlay's zIndex, so it sets stacking order rather than an angle.
     */
    public float rotation;
    public boolean selected;
    public InfoWindowOverlay overlayItem = null;
    public String title = null;
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    public Bitmap icon = null;
    /**
     * Defaults to 1; GroupMarker refreshes its display on removal only while this is above zero.
     */
    public int zIndex = 1;
    /**
     * Label state; subclasses read it to choose between their plain and shown bitmaps.
     */
    public boolean visible = false;

    public MarkerBase(final Context context, final Bitmap icon, final HaconMapComponent mapComponent, final GeoPoint position, final String title, final boolean clickable) {
        // Rotation starts at 0; both subclasses set their real stacking order right after this
        // constructor.
        this.rotation = 0.0f;
        this.icon = icon;
        this.mapComponent = mapComponent;
        this.title = title;
        this.position = position;
    }

    public void addTo(final Context context, final MapView mapView) {
        // The guard keeps repeated calls from adding a second overlay; inside it the overlay is
        // null, so the stored position and title are used.
        if (this.overlayItem == null) {
            final InfoWindowOverlay overlayItem = this.overlayItem;
            final GeoPoint geoPoint = (overlayItem == null) ? this.position : overlayItem.geoPoint;
            final InfoWindowOverlay overlayItem2 = this.overlayItem;
            (this.overlayItem = new InfoWindowOverlay(context, geoPoint, (overlayItem2 == null) ? this.title : overlayItem2.text, this.icon)).setAnchor(this.anchorX, this.anchorY);
            this.overlayItem.zIndex = this.rotation;
            // Added to the overlays' items list, whereas BitmapMarker calls add on the overlay
            // container itself.
            mapView.overlays.items.add(this.overlayItem);
        }
    }

    @Override
    public void invalidate() {
        // Only the reference is cleared; the overlay object itself is not touched here.
        this.overlayItem = null;
    }

    @Override
    public MapOverlay getOverlay() {
        return this.overlayItem;
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        final Bitmap icon = bitmap;
        this.icon = icon;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            // Writes the overlay's bitmap field directly, whereas BitmapMarker.setIcon goes
            // through setIconBitmap.
            overlayItem.bitmap = icon;
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setIcon(final Bitmap bitmap) {
    }

    @Override
    public void setSelected(final boolean selected) {
    }

    @Override
    public void setHeading(final float rotation) {
        this.rotation = rotation;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            overlayItem.zIndex = rotation;
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setHighlighted(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setLabelShown(final boolean visible, final Context context) {
        // Stores the flag only; both subclasses override this to swap bitmaps and stacking order.
        this.visible = visible;
    }

    public void setAnchor(final float anchorX, final float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            overlayItem.setAnchor(anchorX, anchorY);
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setVisible(final boolean visible) {
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            // Without an overlay the value is not stored, so a later addTo does not apply it.
            overlayItem.visible = visible;
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setScale(final float scale) {
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            // Scale goes into the overlay's rotation field and is not kept on the marker, so it is
            // lost while no overlay exists.
            overlayItem.rotation = scale;
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setPosition(final GeoPoint geoPoint) {
        this.position = geoPoint;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            overlayItem.geoPoint = geoPoint;
            // The bubble is refreshed from getInfoBox so an attached info box follows the new
            // position; GroupMarker supplies null.
            overlayItem.setBubble(this.getInfoBox());
        }
        this.mapComponent.invalidate();
    }

    @Override
    public abstract LiveMapMarker getMapElement();

    @Override
    public abstract MapMarker getMapLayer();
}
