/*
 * Overlay types whose stroke width can be set from outside.
 */
package app.map.overlay;

public interface Scalable {
	void setWidth(float f);
}
