/*
 * Marker type that gets its rotation from Rotatable and adds no members.
 */
package app.map.infobox;

public interface RotatableMarker extends Rotatable
{
}
