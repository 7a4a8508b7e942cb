/*
 * Equality and hashing for LineInfo by its style numbers, line style and two icons.
 */
package app.push.subscription;

import java.util.Objects;

public final class LineUtil {
    /**
     * Both null are equal and one null is not; otherwise the ints and line style must match, and
     * each icon pair must be equal by the icons' own equals.
     */
    public static boolean equalLines(LineInfo line1, LineInfo line2) {
        boolean r1 = true;
        if (line1 == null || line2 == null) {
            if (line1 != line2) {
                r1 = false;
            }
            return r1;
        } else if (line1.getWidth() == line2.getWidth() && line1.getWeight() == line2.getWeight() && line1.getShape() == line2.getShape() && line1.getLineStyle() == line2.getLineStyle() && Objects.equals(line1.getLineColorInfo(), line2.getLineColorInfo()) && Objects.equals(line1.getLineIcon(), line2.getLineIcon())) {
            return true;
        } else {
            return false;
        }
    }

    public static int hashLine(LineInfo line) {
        if (line == null) {
            return 0;
        }
        // Mixes width, weight, shape and the line style's hash with XOR and OR, then adds the hash
        // of each non-null icon.
        int result = (line.getWidth() ^ line.getWeight()) | (line.getShape() ^ line.getLineStyle().hashCode());
        if (line.getLineColorInfo() != null) {
            result += line.getLineColorInfo().hashCode();
        }
        if (line.getLineIcon() != null) {
            return result + line.getLineIcon().hashCode();
        }
        return result;
    }
}
