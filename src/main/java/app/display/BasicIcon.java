/*
 * Copies every value of a source icon into public fields once, in the constructor, and returns
 * them unchanged from the getters, so later changes to the source don't show here.
 */
package app.display;

import app.push.subscription.Icon;
import app.push.subscription.ShapeType;

/**
 * A plain, changeable copy of an {@link Icon}. Without a source icon all values are empty.
 */
public class BasicIcon implements Icon {

    public String iconName;
    public String iconPath;
    public String iconColor;
    public String iconUrl;
    /**
     * Stays Unknown, rather than null, when the no-argument constructor is used or the source is
     * null.
     */
    public ShapeType iconStyle = ShapeType.Unknown;
    public int color;
    public int shape;
    public int weight;
    public int textColor;

    public BasicIcon() {
    }

    public BasicIcon(Icon source) {
        if (source != null) {
            iconName = source.getIconName();
            iconPath = source.getIconPath();
            iconColor = source.getIconColor();
            iconUrl = source.getIconUrl();
            iconStyle = source.getIconStyle();
            color = source.getColor();
            shape = source.getShape();
            weight = source.getWeight();
            // The textColor field holds the source's width, and getWidth returns it, so a copied
            // icon reports the same width as its source.
            textColor = source.getWidth();
        }
    }

    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public String getIconColor() {
        return iconColor;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public ShapeType getIconStyle() {
        return iconStyle;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getShape() {
        return shape;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getWidth() {
        return textColor;
    }
}
