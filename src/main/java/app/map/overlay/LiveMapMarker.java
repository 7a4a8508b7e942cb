/*
 * Holds the data for one vehicle marker on the live map: the vehicle, its product, a normal and a
 * selected icon with their indexes, and a draw order.
 */
package app.map.overlay;

import android.graphics.Bitmap;

import app.push.subscription.Navigable;

import de.talnolor.maps.pojo.LiveMapProduct;

public class LiveMapMarker {

	/**
	 * The constructor never sets this, so every live map marker starts at 2503.
	 */
	public float zIndex = 2503.0F;

	public Bitmap icon;
	public Bitmap selectedIcon;
	public int iconIndex;

	public Navigable vehicle;
	public int index;
	public int selectedIndex;
	public LiveMapProduct product;

	public LiveMapMarker(Navigable vehicle, int index, Bitmap icon, int iconIndex, Bitmap selectedIcon, int selectedIndex, LiveMapProduct product) {
		this.vehicle = vehicle;
		this.index = index;
		this.icon = icon;
		this.iconIndex = iconIndex;
		this.selectedIcon = selectedIcon;
		this.selectedIndex = selectedIndex;
		this.product = product;
	}
}
