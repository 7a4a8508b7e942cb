/*
 * Click handler that turns follow mode on for a WalkDirectionsFlyout. It first collapses the map
 * screen's flyout, if one exists. It then sets the follow handler's state directly: it notifies
 * the state listener, clears the selection point, requests a location, switches the map bearing to
 * the compass, registers compass listeners, animates the position marker and may swap the location
 * icon.
 */
package app.map.flyout;

import android.view.View;

import app.core.ConfigBase;
import app.map.api.BearingUpdateMode;
import app.map.api.MapController;
import app.map.overlay2.MarkerLayer;
import c.a.position.CompassProvider;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.maps.flyout.Flyout;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.utils.FollowCurrentPositionHandler;
import de.talnolor.tracking.Webbug;

import app.hci.util.HciUtils;

public final class FollowEnableClickListener implements View.OnClickListener {
    public FollowEnableClickListener(WalkDirectionsFlyout ownerProvider, View view) {
        this.owner = ownerProvider;
    }

    public final WalkDirectionsFlyout owner;

    @Override
    public final void onClick(View it) {
        Webbug.trackEvent("mapflyout-quickwalk-followmode-enabled");
        Flyout flyout = owner.getMapScreen().flyout;
        if (flyout != null) {
            flyout.collapse();
        }
        FollowCurrentPositionHandler followCurrentPositionHandler = owner.getFollowHandler();
        // Everything below runs only when not yet following, so a repeated click neither
        // re-registers the compass listeners nor restarts the location request.
        if (!followCurrentPositionHandler.following) {
            followCurrentPositionHandler.showAccuracyWarning = true;
            followCurrentPositionHandler.following = true;
            followCurrentPositionHandler.followingStateListener.invoke(Boolean.TRUE);
            followCurrentPositionHandler.inaccurateSince = null;
            followCurrentPositionHandler.mapScreen.setSelectionPoint(null);
            AppUtils.getLocationService(followCurrentPositionHandler.context).requestLocation(followCurrentPositionHandler.locationRequest);
            BasicMapScreen mapScreen = followCurrentPositionHandler.mapScreen;
            MapController mapController = mapScreen.mapComponent;
            // The map component may not exist yet; in that case only the bearing mode switch is
            // skipped.
            if (mapController != null) {
                mapController.setBearingUpdateMode(BearingUpdateMode.ACTIVE_COMPASS);
            }
            CompassProvider.getInstance(followCurrentPositionHandler.context).addListener(followCurrentPositionHandler.bearingListener, null, -1L);
            CompassProvider compass = CompassProvider.getInstance(followCurrentPositionHandler.context);
            compass.accuracyListeners.add(followCurrentPositionHandler.compassListener);
            // Passes the compass's last known accuracy to the listener right away, so it does not
            // wait for the next accuracy change.
            followCurrentPositionHandler.compassListener.onAccuracy(compass.lastAccuracy);
            MarkerLayer markerLayer = followCurrentPositionHandler.lastLocation;
            // The marker animation runs only when a last-location marker layer exists; it gets the
            // normal and follow-mode route widths and the animation duration.
            if (markerLayer != null) {
                HciUtils.animateMarker(markerLayer, followCurrentPositionHandler.routeWidth, followCurrentPositionHandler.routeWidthInFollowMode, followCurrentPositionHandler.animationDuration);
            }
            // The config key defaults to true, so the custom position icon and accuracy tint are
            // set unless the key is explicitly false.
            if (ConfigBase.instance.getBoolean("QUICK_WALK_CUSTOM_POSITION_MARKER", true)) {
                followCurrentPositionHandler.mapScreen.setMyLocationIcon(R.drawable.haf_qwd_currpos, de.talnolor.common.R.color.haf_map_qwd_accuracy_tint);
            }
        }
    }

}
