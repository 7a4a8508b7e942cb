package app.push.subscription.display;

import app.push.subscription.Icon;
import app.push.subscription.IconUtil;
import app.push.subscription.ShapeType;

/**
 * An icon built from a product's single style fields: the icon resource, text and background
 * colour, the row background, and the short and long text. The Icon accessors read: icon path the
 * icon resource, icon name the short text, icon url the text, icon colour the row background;
 * width the text colour and weight the background colour.
 */
public class IconStyle implements Icon {

    public String icon;
    public int textColor;
    public int backgroundColor;
    public String rowBackground;
    public String textS;
    public String text;
    public int borderColor;
    public int zIndex;
    public ShapeType shape = ShapeType.Unknown;

    public IconStyle() {
    }

    /**
     * A copy of the given icon; null gives an empty style.
     */
    public IconStyle(Icon source) {
        if (source != null) {
            icon = source.getIconPath();
            textS = source.getIconName();
            text = source.getIconUrl();
            rowBackground = source.getIconColor();
            textColor = source.getWidth();
            backgroundColor = source.getWeight();
            borderColor = source.getShape();
            zIndex = source.getColor();
            shape = source.getIconStyle();
        }
    }

    public int getForegroundColor() {
        return textColor;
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

    public String getText() {
        return text != null ? text : textS;
    }

    public String getFullName() {
        return text;
    }

    @Override
    public String getIconName() {
        return textS;
    }

    @Override
    public String getIconPath() {
        return icon;
    }

    @Override
    public String getIconColor() {
        return rowBackground;
    }

    @Override
    public String getIconUrl() {
        return text;
    }

    @Override
    public ShapeType getIconStyle() {
        return shape;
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
        return textColor;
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
