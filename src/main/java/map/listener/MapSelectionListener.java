/*
 * Callback interface that receives a LifecycleItem for each map event.
 */
package map.listener;

import app.map.overlay3.LifecycleItem;

public interface MapSelectionListener {

    void onMapEvent(LifecycleItem item);
}
