/*
 * Each time an update is notified, copies the map screen's current zoom and center into the
 * flyout's lastZoom and lastCenter.
 */
package app.map.flyout;

import app.map.overlay.UpdateListener;

// On update: update last zoom+center
public final class FlyoutStateListener implements UpdateListener {
    public FlyoutStateListener(WalkDirectionsFlyout provider) {
        this.provider = provider;
    }

    public final WalkDirectionsFlyout provider;

    @Override
    public final void notifyUpdate() {
        provider.lastZoom = provider.getMapScreen().getMapZoom();
        provider.lastCenter = provider.getMapScreen().getMapCenter();
    }
}
