/*
 * Replaces the indoor overlay tile layer held by an IndoorMapLevelManager. Any existing layer is
 * removed from the map component and cleared first. Then, if a SortablePoint is given and the map
 * screen still has a context, a new UrlTileLayer built from it is added. A null callback therefore
 * only removes the current overlay.
 */
package app.livemap;

import android.content.Context;

import app.push.subscription.SortablePoint;
import app.map.tile.UrlTileLayer;

import de.talnolor.maps.manager.IndoorMapLevelManager;

public class IndoorLevelUpdater implements Runnable {
    public final SortablePoint callback;
    public final IndoorMapLevelManager manager;

    public IndoorLevelUpdater(IndoorMapLevelManager manager, SortablePoint callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.manager.overlayLayer != null) {
            this.manager.mapScreen.mapComponent.removeLayer(this.manager.overlayLayer);
            this.manager.overlayLayer = null;
        }
        if(callback != null) {
            Context context = this.manager.mapScreen.getContext();
            // Without a context no layer is created, and the manager is left with no overlay.
            if(context != null) {
                this.manager.overlayLayer = new UrlTileLayer(callback, context);
                this.manager.mapScreen.addLayer(this.manager.overlayLayer);
            }
        }
    }
}
