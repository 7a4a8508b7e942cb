package app.util;

import android.content.Context;

import app.common.ProductIcon;
import app.push.subscription.Leg;

/**
 * The product icon of a section, as the overview's notification icon reads it: the resource of the
 * icon, whether the section has none, and the small icon size once it has been looked up.
 */
public class ProductResources extends ProductIcon {
    /**
     * True when the section's product has no icon.
     */
    public final boolean hidden;
    /**
     * Pixel size of small product icons; null until the caller has read it from the resources.
     */
    public Integer smallIconSize;

    public ProductResources(Context context, Leg section) {
        super(context, section);
        hidden = noIcon;
    }

    /**
     * The drawable resource of the product icon.
     */
    public int getIconResId() {
        return getDrawableId();
    }
}
