package app.core.data.style;

import app.push.subscription.Icon;
import app.push.subscription.ShapeType;

/**
 * The icon drawn at the start of a route line: the product's icon with the product's id, colour
 * and sort order, and the resource key of the product icon where it has one. The key and colour
 * set here win over those of the product's icon.
 */
public class LineStyleIcon implements Icon {

    /** The product's icon; may be null. */
    public final Icon icon;
    public int productId;
    public int color;
    public int sortOrder;
    /** Resource key of the product icon, or null to use the icon's own name. */
    public String key;

    public LineStyleIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String getIconName() {
        if (key != null) {
            return key;
        }
        return icon != null ? icon.getIconName() : null;
    }

    @Override
    public String getIconPath() {
        return icon != null ? icon.getIconPath() : null;
    }

    @Override
    public String getIconColor() {
        return icon != null ? icon.getIconColor() : null;
    }

    @Override
    public String getIconUrl() {
        return icon != null ? icon.getIconUrl() : null;
    }

    @Override
    public ShapeType getIconStyle() {
        return icon != null ? icon.getIconStyle() : ShapeType.Unknown;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getShape() {
        return icon != null ? icon.getShape() : 0;
    }

    @Override
    public int getWeight() {
        return icon != null ? icon.getWeight() : 0;
    }

    @Override
    public int getWidth() {
        return icon != null ? icon.getWidth() : 0;
    }
}
