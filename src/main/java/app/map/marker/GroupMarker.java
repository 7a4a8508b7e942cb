/*
 * Shows one marker for a group of stop markers and displays whichever member has the highest
 * priority. The primary member supplies the position, title and initial stacking order. removeItem
 * drops a member and promotes the first remaining one when the primary goes away. refreshDisplay
 * re-picks the member and resets anchor and bitmap, and setLabelShown switches between a built
 * label bitmap and the plain icon while raising the stacking order by 487.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;
import app.map.overlay.MarkerAnchorType;
import app.map.infobox.MarkerInfoBox;

import de.talnolor.haconmap.component.HaconMapComponent;

import java.util.List;

import app.hci.util.HciUtils;

public class GroupMarker extends MarkerBase {
    public MapMarker primary;
    /**
     * Not assigned in this class; removeItem and refreshDisplay treat null as a group with no
     * extra members.
     */
    public List<MapMarker> members;

    public GroupMarker(final Context context, final MapMarker primary, final Bitmap bitmap, final HaconMapComponent haconMapComponent) {
        // Markers anchored as STOPOVER are passed as not clickable.
        super(context, bitmap, haconMapComponent, primary.location.getPoint(), primary.location.getName(), primary.anchor != MarkerAnchorType.STOPOVER);
        this.primary = primary;
        this.setHeading(primary.zIndex);
    }

    public synchronized void removeItem(final Context context, final MapMarker mapMarker) {
        if (this.members != null) {
            this.members.remove(mapMarker);
            // Promotion also removes the new primary from the list; when no members are left, the
            // removed marker stays primary.
            if (mapMarker == this.primary && !this.members.isEmpty()) {
                this.primary = this.members.remove(0);
            }
        }
        // zIndex is 1 by default in the base class, so the display refreshes unless it was set to
        // zero or below.
        if (this.zIndex > 0) {
            this.refreshDisplay(context);
        }
    }

    // Shows the member with the highest priority
    public final void refreshDisplay(final Context context) {
        // Ties go to later markers because of >=, e.g. primary priority 2 with members 3 and 3
        // selects the second member.
        MapMarker primary = this.primary;
        final List<MapMarker> members = this.members;
        if (members != null) {
            for (final MapMarker member : members) {
                if (member.priority >= primary.priority) {
                    primary = member;
                }
            }
        }
        final MarkerAnchorType anchor = primary.anchor;
        // Anchor fractions are read from resources named by the winning member's anchor type.
        final float readFraction = anchor.readFraction(context, anchor.anchorXRes);
        final MarkerAnchorType anchor2 = primary.anchor;
        this.setAnchor(readFraction, anchor2.readFraction(context, anchor2.anchorYRes));
        if (this.visible) {
            this.setBitmap(HciUtils.buildMarkerBitmap(context, primary));
        }
        else {
            // Without a label, a member with no icon leaves the current bitmap unchanged.
            final Bitmap icon = primary.icon;
            if (icon != null) {
                this.setBitmap(icon);
            }
            else {
                final int styleIndex = primary.styleIndex;
            }
        }
    }

    @Override
    public void setLabelShown(final boolean visible, final Context context) {
        this.visible = visible;
        if (visible) {
            this.refreshDisplay(context);
            // Example: a stored stacking value of 5 becomes 492 while shown; hiding resets it to
            // the primary's own zIndex rather than subtracting.
            this.setHeading(((this.overlayItem == null) ? this.rotation : this.overlayItem.zIndex) + 487.0f);
        }
        else {
            this.refreshDisplay(context);
            this.setHeading(this.primary.zIndex);
        }
    }

    @Override
    public MapMarker getMapLayer() {
        return this.primary;
    }

    @Override
    public LiveMapMarker getMapElement() {
        return null;
    }

    @Override
    public void setMarkerStyle(final int flags, final Context context) {
    }

    @Override
    public MarkerInfoBox getInfoBox() {
        return null;
    }
}
