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
}
