/*
 * Swaps the map overlay for a connection: removes the data the details screen added last time,
 * adds data for the new connection and zooms to it.
 */
package app.connection.overview;

import app.push.subscription.Connection;

import de.talnolor.maps.screen.BasicMapScreen;

public class MapDataUpdateRunnable implements Runnable {

  public final ConnectionDetailsFragment owner;
  public final BasicMapScreen mapScreen;
  public final Connection mapRequest;

  public MapDataUpdateRunnable(ConnectionDetailsFragment owner, BasicMapScreen mapScreen, Connection mapRequest) {
    this.owner = owner;
    this.mapScreen = mapScreen;
    this.mapRequest = mapRequest;
  }

  @Override
  public void run() {
    if (owner.previousMapData != null) {
      mapScreen.removeMapData(owner.previousMapData);
    }

    // The new data is stored on the owner so the next run can remove it; on the first run there is
    // nothing to remove.
    owner.previousMapData = mapScreen.addMapDataForItem(mapRequest);
    mapScreen.zoomToMapDataWithItem(owner.previousMapData, true, null);
  }
}
