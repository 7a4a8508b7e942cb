/*
 * Draws a live vehicle as a bitmap marker whose position and title are taken from the vehicle
 * once, when the marker is constructed, using a bubble overlay that carries two bitmaps. The
 * bubble shows icon2, replaced by a halo version while the label is shown. The halo is cached in
 * selectedBitmap until icon2 changes or the label is hidden. Stacking order keeps two values:
 * scale for the plain state and selectedScale, which is 487 higher, for the shown state.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay5.BubbleInfoWindowOverlay;
import app.map.overlay5.InfoWindowOverlay;
import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.infobox.MarkerInfoBox;

import de.talnolor.data.GeoPoint;
import de.talnolor.haconmap.component.HaconMapComponent;
import de.talnolor.haconmap.view.MapView;

import app.hci.util.HciUtils;

public class BitmapMarker extends MarkerBase {
    public final LiveMapMarker stop;
    /**
     * Info box data; null whenever the style flags are 0, otherwise created once and reused.
     */
    public MarkerInfoBox iconState;
    public Bitmap icon2 = null;
    public float scale;
    public float selectedScale;
    public Bitmap selectedBitmap;

    public BitmapMarker(final Context context, final LiveMapMarker stop, final Bitmap bitmap, final Bitmap icon2, final HaconMapComponent haconMapComponent) {
        // Position is sampled from the vehicle at the current time, once; later moves need
        // setPosition.
        super(context, bitmap, haconMapComponent, stop.vehicle.getPointAt(System.currentTimeMillis(), null, true), stop.vehicle.getName(), true);
        this.stop = stop;
        this.icon2 = icon2;
        // Runs the overriding setHeading, so scale and selectedScale are set before any label
        // toggle; with no overlay yet, only fields change and the map is invalidated.
        this.setHeading(stop.zIndex);
    }

    @Override
    public void addTo(final Context context, final MapView mapView) {
        // The guard keeps repeated calls from adding a second overlay; inside it overlayItem is
        // null, so the bubble gets the stored position and title.
        if (this.overlayItem == null) {
            final InfoWindowOverlay overlayItem = this.overlayItem;
            final GeoPoint geoPoint = (overlayItem == null) ? this.position : overlayItem.geoPoint;
            final InfoWindowOverlay overlayItem2 = this.overlayItem;
            (this.overlayItem = new BubbleInfoWindowOverlay(context, geoPoint, overlayItem2 == null ? this.title : overlayItem2.text, this.icon, this.icon2)).setAnchor(this.anchorX, this.anchorY);
            final InfoWindowOverlay overlayItem3 = this.overlayItem;
            // Stacking order starts from rotation, which already holds the value last passed
            // through setHeading.
            overlayItem3.zIndex = this.rotation;
            mapView.overlays.add(this.overlayItem);
        }
    }

    @Override
    public MarkerInfoBox getInfoBox() {
        return this.iconState;
    }

    @Override
    public void setIcon(final Bitmap bitmap) {
        final Bitmap icon2 = bitmap;
        this.icon2 = icon2;
        // The cached halo belongs to the old icon, so it is dropped and rebuilt below only when an
        // overlay exists and the label is shown.
        this.selectedBitmap = null;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            if (this.visible) {
                this.selectedBitmap = HciUtils.addMarkerHalo(this.mapComponent.context, icon2);
            }
            overlayItem.setIconBitmap(this.visible ? this.selectedBitmap : icon2);
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setHeading(final float heading) {
        this.scale = heading;
        // Example: heading 10 gives scale 10 and selectedScale 497; setLabelShown later picks one
        // of the two.
        this.selectedScale = 487.0f + heading;
        this.rotation = heading;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            overlayItem.zIndex = heading;
        }
        this.mapComponent.invalidate();
    }

    @Override
    public void setLabelShown(final boolean shown, final Context context) {
        // Without an overlay the label counts as hidden even when shown is true, so visible stays
        // false.
        final boolean labelShown = shown && this.overlayItem != null;
        final InfoWindowOverlay overlayItem = this.overlayItem;
        if (overlayItem != null) {
            if (labelShown) {
                // The halo is built once and reused across repeated shows until setIcon or a hide
                // clears it.
                if (this.selectedBitmap == null) {
                    this.selectedBitmap = HciUtils.addMarkerHalo(context, this.icon2);
                }
                this.overlayItem.setIconBitmap(this.selectedBitmap);
            }
            else {
                this.selectedBitmap = null;
                overlayItem.setIconBitmap(this.icon2);
            }
        }
        this.visible = labelShown;
        // Calls the base setHeading so that scale and selectedScale keep their values; the
        // override would reassign both from the chosen value.
        super.setHeading(labelShown ? this.selectedScale : this.scale);
    }

    @Override
    public void setMarkerStyle(final int flags, final Context context) {
        MarkerInfoBox iconState;
        // Flag value 0 discards the info box; any other value updates the flags on the existing
        // box or on a new one, so the box object stays the same across style changes.
        if (flags == 0) {
            iconState = null;
        }
        else {
            iconState = this.iconState;
            if (iconState == null) {
                iconState = new MarkerInfoBox(this, context);
            }
            iconState.flags = flags;
        }
        this.iconState = iconState;
    }

    @Override
    public LiveMapMarker getMapElement() {
        return this.stop;
    }

    @Override
    public MapMarker getMapLayer() {
        return null;
    }
}
