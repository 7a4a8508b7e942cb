/*
 * A location marker with icon, anchor and label. Its draw order is the base of 1009 plus the
 * location's own z-index.
 */
package app.map.overlay;

import android.graphics.Bitmap;

import de.talnolor.data.Location;

public class MapMarker {

	public float zIndex = 1009.0F;
	public int priority = 1000;
	public Location location;
	public int styleIndex;
	public MarkerAnchorType anchor;
	public Bitmap icon;
	public String label;
	
	public MapMarker(Location location, Bitmap icon, MarkerAnchorType anchor) {
		this.location = location;
		this.styleIndex = 0;
		this.anchor = anchor;
		this.icon = icon;
		setZIndex(location.getZIndex());
	}

	public MapMarker setZIndex(float zIndex) {
		// Adds the value to the base instead of replacing it: for example, 2.5 gives 1011.5.
		// Returns this so calls can be chained.
		this.zIndex = 1009.0F + zIndex;
		return this;
	}
}
