package app.map.infobox;

/**
 * Marker that can be rotated
 */
public interface Rotatable 
{
	/**
	 * gets the rotation of the marker
	 * 
	 */
	float getRotation();

}
