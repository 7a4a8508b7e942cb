/*
 * No-op implementation of MapEventListener: every callback has an empty body. A subclass can
 * override only the events it needs and ignore the rest, and an instance can be passed wherever a
 * listener is required but no reaction is wanted.
 */
package map.listener;

import app.map.infobox.InfoBoxHost;
import app.map.overlay3.AreaItem;
import app.map.overlay3.LocationItem;
import app.map.overlay3.PointItem;
import app.map.overlay3.StopItem;

public class EmptyMapEventListener implements MapEventListener {
    @Override
    public void onItemAdded(LocationItem locationItem) {

    }

    @Override
    public void onLocationMarkerClicked(LocationItem locationItem) {

    }

    @Override
    public void onItemSelected(PointItem locationItem) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onOwnLocationClicked(InfoBoxHost markerTag, PointItem point) {

    }

    @Override
    public void onVehicleMarkerClicked(StopItem item) {

    }

    @Override
    public void onItemUpdated(PointItem markerTag) {

    }

    @Override
    public void onMapViewChanged(AreaItem item) {

    }

    @Override
    public void onCameraIdle() {

    }
}
