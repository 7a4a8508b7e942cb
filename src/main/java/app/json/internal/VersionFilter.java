package app.json.internal;

/**
 * The format version a mapper reads and writes: fields marked as added after it (gson's
 * {@code @Since}) or removed before it ({@code @Until}) are skipped. The extension names the
 * server-side format extension the client uses; it is kept with the version so both travel
 * together. A negative version means no version filtering.
 */
public class VersionFilter implements Cloneable {

    public double version = -1.0;
    public String extension;

    @Override
    public VersionFilter clone() {
        try {
            return (VersionFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
