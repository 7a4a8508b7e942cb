package app.push.subscription;

/**
 * An icon given by name, path, colour or url, plus StyleBase values.
 */
public interface Icon extends StyleBase {
    String getIconName();
    String getIconPath();
    String getIconColor();
    String getIconUrl();
    ShapeType getIconStyle();

    /** The short text shown on the icon: the value getIconName carries. */
    default String getText() {
        return getIconName();
    }

    /** The full name of the line or product: the value getIconUrl carries. */
    default String getFullName() {
        return getIconUrl();
    }
}
