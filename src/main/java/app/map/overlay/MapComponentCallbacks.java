/*
 * Hooks for marker layers being attached and detached, and for scheduling a Runnable.
 */
package app.map.overlay;

import app.map.overlay2.MarkerLayer;

public interface MapComponentCallbacks {

	void onAttached(MarkerLayer layer);

	void onDetached(MarkerLayer layer);

	void schedule(int x, Runnable callback);
}
