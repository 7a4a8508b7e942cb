/*
 * Google map marker that stands for a cluster of MapMarker entries led by a primary one. Its
 * position, title and base z-index come from the primary, while refreshIcon picks the icon and
 * anchor from whichever member has the highest priority. Showing the label swaps in a generated
 * bitmap and lifts the marker. Removing members can hand the primary role to the first remaining
 * child.
 */
package app.map.overlay4;

import app.hci.util.HciUtils;
import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.infobox.MarkerInfoBox;

import de.talnolor.googlemap.component.GoogleMapComponent;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

public class ClusterMarker extends GoogleMarkerComponent {
    public List<MapMarker> children;
    public MapMarker primary;

    public ClusterMarker(MapMarker mapMarker, BitmapDescriptor bitmapDescriptor, GoogleMapComponent googleMapComponent) {
        // The title is the marker's label, or the location name when no label is set.
        super(null, null, googleMapComponent, mapMarker.location.getPoint(), mapMarker.label == null ? mapMarker.location.getName() : mapMarker.label, true);
        primary = mapMarker;
        setZIndex(mapMarker.zIndex);
    }

    public final void refreshIcon(Context context) {
        // The child with the highest priority determines the icon; later ones win ties
        MapMarker mapMarker = this.primary;
        List<MapMarker> list = this.children;
        if (list != null) {
            for (MapMarker child : list) {
                // Because the test is >=, a later entry wins a tie, even against the primary: a
                // primary with priority 2 and children with 3 and 3 selects the second child.
                if (child.priority >= mapMarker.priority) {
                    mapMarker = child;
                }
            }
        }
        MarkerAnchorType markerAnchorType = mapMarker.anchor;
        float anchorX = markerAnchorType.readFraction(context, markerAnchorType.anchorXRes);
        MarkerAnchorType markerAnchorType2 = mapMarker.anchor;
        setAnchor(anchorX, markerAnchorType2.readFraction(context, markerAnchorType2.anchorYRes));
        if (infoWindowShown) {
            Bitmap buildMarkerBitmap = HciUtils.buildMarkerBitmap(context, mapMarker);
            if (buildMarkerBitmap != null) {
                setBitmap(buildMarkerBitmap);
            }
        } else {
            Bitmap icon = mapMarker.icon;
            if (icon != null) {
                setBitmap(icon);
            } else {
                // When there is neither a bitmap nor a nonzero styleIndex, the current icon is
                // left unchanged.
                int iconResId = mapMarker.styleIndex;
                if (iconResId != 0) {
                    setIconResource(iconResId);
                }
            }
        }
    }

    @Override
    public MapMarker getMapLayer() {
        return primary;
    }

    @Override
    public MarkerInfoBox getInfoBox() {
        return null;
    }

    @Override
    public LiveMapMarker getMapElement() {
        return null;
    }

    @Override
    public void setLabelShown(boolean shown, Context context) {
        infoWindowShown = shown;
        if (shown) {
            refreshIcon(context);
            // Lifted by 487 above its current level, so the labelled marker draws over its
            // neighbours.
            setZIndex(getZIndex() + 487.0f);
            return;
        }
        refreshIcon(context);
        setZIndex(primary.zIndex);
    }

    @Override
    public void setMarkerStyle(int style, Context context) {
    }

    public synchronized void removeOverlay(Context context, MapMarker mapMarker) {
        List<MapMarker> list = this.children;
        if (list != null) {
            list.remove(mapMarker);
            // The first remaining child is taken out of the list and becomes the primary.
            if (mapMarker == primary && !this.children.isEmpty()) {
                primary = this.children.remove(0);
            }
        }
        // The icon is rebuilt only while attachCount is positive.
        if (attachCount > 0) {
            refreshIcon(context);
        }
    }
}
