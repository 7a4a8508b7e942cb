/*
 * Content-based equality and hashing for Icon values, with two nulls counted as equal.
 */
package app.push.subscription;

import java.util.Objects;

public final class IconUtil {
    /**
     * Both null are equal and one null is not; otherwise width, weight and shape must match, and
     * path, color, name and URL must be equal or both null.
     */
    public static boolean equalIcons(Icon icon1, Icon icon2) {
        if (icon1 == null || icon2 == null) {
            return icon1 == icon2;
        } else if (icon1.getWidth() == icon2.getWidth() && icon1.getWeight() == icon2.getWeight() && icon1.getShape() == icon2.getShape() && Objects.equals(icon1.getIconPath(), icon2.getIconPath()) && Objects.equals(icon1.getIconColor(), icon2.getIconColor()) && Objects.equals(icon1.getIconName(), icon2.getIconName()) && Objects.equals(icon1.getIconUrl(), icon2.getIconUrl())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the same members that equalIcons compares, so icons it finds equal hash alike; null
     * gives 0.
     */
    public static int hashIcon(Icon icon) {
        if (icon == null) {
            return 0;
        }
        // E.g. width 2, weight 3 and shape 1 give 6, and each non-null string's hash is then
        // added.
        int result = icon.getWidth() + icon.getWeight() + icon.getShape();
        if (icon.getIconPath() != null) {
            result += icon.getIconPath().hashCode();
        }
        if (icon.getIconColor() != null) {
            result += icon.getIconColor().hashCode();
        }
        if (icon.getIconName() != null) {
            result += icon.getIconName().hashCode();
        }
        if (icon.getIconUrl() != null) {
            return result + icon.getIconUrl().hashCode();
        }
        return result;
    }
}
