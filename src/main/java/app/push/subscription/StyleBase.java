package app.push.subscription;

/**
 * Style values shared by LineInfo and Icon.
 */
public interface StyleBase {
    int getColor();
    int getShape();
    int getWeight();
    int getWidth();
}
