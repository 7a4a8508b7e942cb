package app.push.subscription.display;

import app.push.subscription.Icon;
import app.push.subscription.IconUtil;
import app.push.subscription.ShapeType;

/**
 * An icon as stored in a saved connection: resource, big resource, short and long name, and its
 * colours and z-index. The Icon accessors read: icon path the resource, icon colour the big
 * resource, icon name the short name, icon url the long name; width the foreground colour, weight
 * the background colour, shape the border colour and colour the z-index.
 */
public class IconData implements Icon {

    public String resource;
    public String bigResource;
    public int foregroundColor;
    public int backgroundColor;
    public int borderColor;
    public int zIndex;
    public String shortName;
    public String longName;

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getFullName() {
        return longName;
    }

    @Override
    public String getIconName() {
        return shortName;
    }

    @Override
    public String getIconPath() {
        return resource;
    }

    @Override
    public String getIconColor() {
        return bigResource;
    }

    @Override
    public String getIconUrl() {
        return longName;
    }

    /**
     * A stored icon keeps no shape.
     */
    @Override
    public ShapeType getIconStyle() {
        return ShapeType.Unknown;
    }

    @Override
    public int getColor() {
        return zIndex;
    }

    @Override
    public int getShape() {
        return borderColor;
    }

    @Override
    public int getWeight() {
        return backgroundColor;
    }

    @Override
    public int getWidth() {
        return foregroundColor;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Icon && IconUtil.equalIcons(this, (Icon) obj);
    }

    @Override
    public int hashCode() {
        return IconUtil.hashIcon(this);
    }
}
