/*
 * A map line through the given points, wrapped in a GeoPath, with fill and stroke colors. Style
 * starts solid, zIndex starts at 0, and width stays 0 until setWidth is called.
 */
package app.map.overlay;

import app.push.subscription.GeoPath;

import de.talnolor.data.GeoPoint;

import java.util.List;

public class MapPolyline implements Scalable {
	
	public GeoPath points;
	public float width;
	public int fillColor;
	public int strokeColor;
	public StrokeStyle style = StrokeStyle.SOLID_STROKED;
	public int zIndex = 0;
	public boolean highlight;

	public MapPolyline(List<GeoPoint> points, int fillColor, int strokeColor) {
		this.points = new GeoPath(points);
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
	}

	@Override
	public void setWidth(float width) {
		this.width = width;
	}
}
