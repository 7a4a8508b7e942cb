package app.push.subscription;

/**
 * Style values shared by LineInfo and Icon.
 */
public interface StyleBase {
    int getColor();
    int getShape();
    int getWeight();
    int getWidth();

    /** The drawing order: the value getColor carries. */
    default int getZIndex() {
        return getColor();
    }

    /** The foreground (text) color: the value getWidth carries. */
    default int getForegroundColor() {
        return getWidth();
    }

    /** The colour of the text drawn on it: the foreground color. */
    default int getTextColor() {
        return getForegroundColor();
    }

    /** The background color: the value getWeight carries. */
    default int getBackgroundColor() {
        return getWeight();
    }

    /** The border color: the value getShape carries. */
    default int getBorderColor() {
        return getShape();
    }
}
