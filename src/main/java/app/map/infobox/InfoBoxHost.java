package app.map.infobox;

import android.content.Context;
import android.graphics.Bitmap;

import app.map.overlay.LiveMapMarker;
import app.map.overlay.MapMarker;

import de.talnolor.data.GeoPoint;

/**
 * Map marker that owns an info box.
 */
public interface InfoBoxHost
{
	MarkerInfoBox getInfoBox();

	void setVisible(boolean visible);

	void setSelected(boolean selected);

	void setPosition(GeoPoint pos);

	void setBitmap(Bitmap bitmap);

	void setHeading(float bearing);

	void setHighlighted(boolean highlighted);

	void setLabelShown(boolean showLabel, Context context);

	void setIcon(Bitmap icon);

	void setScale(float scale);

	MapMarker getMapLayer();

	/**
	 * updateBounds reads vehicle from this; a null element or vehicle leaves the info box
	 * unchanged.
	 */
	LiveMapMarker getMapElement();

	void setMarkerStyle(int markerStyle, Context context);


}
