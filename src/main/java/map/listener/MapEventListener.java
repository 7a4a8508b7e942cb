package map.listener;

import app.map.infobox.InfoBoxHost;
import app.map.overlay3.AreaItem;
import app.map.overlay3.LocationItem;
import app.map.overlay3.PointItem;
import app.map.overlay3.StopItem;

/**
 * This is a listener, which can be used to receive event about changes on map selections.
 */
public interface MapEventListener
{
    /**
     * The add and location-marker callbacks take a LocationItem, while select and update callbacks
     * take a PointItem.
     */
    void onItemAdded(LocationItem item);

    void onLocationMarkerClicked(LocationItem item);

    void onItemSelected(PointItem item);

    void onCleared();

    void onOwnLocationClicked(InfoBoxHost markerTag, PointItem point);

    void onVehicleMarkerClicked(StopItem item);

    void onItemUpdated(PointItem item);

    void onMapViewChanged(AreaItem item);

    void onCameraIdle();
}
