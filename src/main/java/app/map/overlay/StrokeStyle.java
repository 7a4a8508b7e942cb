/*
 * Stroke patterns. MapCircle defaults to dashed, MapPolyline to solid.
 */
package app.map.overlay;

public enum StrokeStyle {
	SOLID_STROKED,
	DOTTED_STROKED,
	DASHED_STROKED
}
