/*
 * A single argument-less callback for signalling a change.
 */
package app.map.overlay;

public interface UpdateListener {
	void notifyUpdate();
}
