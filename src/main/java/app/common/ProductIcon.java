/*
 * Finds the drawable and color resources for a product's icon by resource name. Each constructor
 * stores a product description and a key, taken from the icon path or given directly. A null key
 * sets noIcon, which makes the drawable lookups return null or 0. Lookups try candidate names in
 * order: first the lowercased key with a haf_ prefix (preceded by a haf_map_ form for map
 * markers), then the default product key from resources, and use the first resource that exists.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.display.BasicIcon;
import app.push.subscription.Icon;
import app.push.subscription.Leg;
import app.push.subscription.LineProduct;

import de.talnolor.common.R;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ProductIcon {
	public final Context context;
	public String key;
	public Icon product;
	public boolean noIcon;
	public Integer tint;

	public ProductIcon(Context context, Icon product) {
		this.context = context;

		if (product != null) {
			this.product = product;
		} else {
			this.product = new BasicIcon();
		}

		setKey(this.product.getIconPath());
	}

	public ProductIcon(Context context, Leg l) {
		this.context = context;
		setProduct(l.getIcon());
	}

	public ProductIcon(Context context, String key) {
		this.context = context;
		setProduct(null);
		setKey(key);
	}

	public ProductIcon(Context context, LineProduct po) {
		this.context = context;
		setProduct(po.getIcon());
	}

	/**
	 * returns the product color, or the color resource of the product key if none is set.
	 */
	public int getColor() {
		// A nonzero weight is returned as the color value itself; zero falls back to a color
		// resource.
		if (product.getWeight() != 0) return product.getWeight();
		// Example: key BUS tries haf_bus, then haf_ plus the default key. If neither exists, the
		// id is 0 and ContextCompat.getColor throws.
		return ContextCompat.getColor(context, findResourceId("color", candidateKeys(false)));
	}

	public String getName() {
		return product.getIconColor();
	}

	/**
	 * resizes and returns the product bitmap
	 *
	 * @param size maximum height
	 */
	public Bitmap getBitmap(int size) {
		final Drawable drawable = getDrawable();
		if (drawable == null) return null;

		Bitmap b = BitmapUtils.drawableToBitmap(drawable);

		final int imageHeight = b.getHeight();

		// resize icon to defined size
		if (imageHeight > size) {
			// Only shrinks the bitmap, never enlarges it. Example: a 120×60 bitmap with size 30
			// gives scale 0.5 and a 60×30 result.
			float scale = (float) size / imageHeight;
			b = Bitmap.createScaledBitmap(
					b,
					Math.round(b.getWidth() * scale),
					Math.round(imageHeight * scale),
					true
			);
		}

		return b;
	}

	public int getSortOrder() {
		return product.getShape();
	}

	public Drawable getDrawable() {
		if (noIcon)
			return null;

		int id = findResourceId("drawable", candidateKeys(false));
		if (id == 0)
			return null;

		Drawable drawable = ContextCompat.getDrawable(context, id);
		return BitmapUtils.prepareDrawable(drawable);
	}

	public int getDrawableId() {
		if (noIcon)
			return 0;

		return findResourceId("drawable", candidateKeys(false));
	}

	public int getProductId() {
		return product.getWidth();
	}

	public int getMapDrawableId() {
		if (noIcon)
			return 0;

		return findResourceId("drawable", candidateKeys(true));
	}

	/**
	 * Locale.ROOT keeps the lowercase resource name the same whatever the device language is.
	 */
	public final List<String> candidateKeys(boolean mapMarkerIcon) {
		LinkedList<String> candidateKeys = new LinkedList<>();
		if (key != null) {
			String lowerKey = key.toLowerCase(Locale.ROOT);
			if (mapMarkerIcon) {
				candidateKeys.add("haf_map_" + lowerKey);
			}
			candidateKeys.add("haf_" + lowerKey);
		}

		String defaultKey = context.getString(R.string.haf_prodkey_default);
		if (mapMarkerIcon) {
			candidateKeys.add("haf_map_" + defaultKey);
		}
		candidateKeys.add("haf_" + defaultKey);

		return candidateKeys;
	}

	public final int findResourceId(String resourceType, List<String> candidateKeys) {
		for (String candidateKey : candidateKeys) {
			// getIdentifier returns 0 when no resource of that name and type exists.
			int id = context.getResources().getIdentifier(candidateKey, resourceType, context.getPackageName());
			if (id != 0) {
				return id;
			}
		}

		return 0;
	}

	/**
	 * Replaces the product and recomputes the key from its icon path; a product with width 0 gets
	 * the signet text color.
	 */
	public final void setProduct(Icon p) {
		this.product = new BasicIcon(p);
		if (this.product.getWidth() == 0)
			((BasicIcon)this.product).textColor = ContextCompat.getColor(context, R.color.haf_product_signet_text);

		setKey(this.product.getIconPath());
	}

	/**
	 * A null key only sets noIcon and leaves the previous key in place, so getColor's lookup still
	 * uses it.
	 */
	public final void setKey(String key) {
		if (key == null) {
			noIcon = true;
		} else {
			noIcon = false;
			this.key = key;
		}
	}
}
