package app.core.position.config;

import c.a.position.LocationListener;

import java.util.EnumSet;

/**
 * One position request to a location provider: whom to tell and how often. The provider passes
 * each fix to listener, keeps going every interval milliseconds when interval is above 0 and
 * reports an error when no fix came within timeout milliseconds (0: no limit).
 */
public class PositionProviderConfig {

    /** Receives the fixes and errors; null when the request only refreshes the provider's position. */
    public final LocationListener listener;

    /** Milliseconds between updates; 0 asks for a single fix. */
    public long interval;

    /** Milliseconds to wait for a fix; 0 waits without limit. */
    public long timeout;

    /** What the fixes must offer. */
    public final EnumSet<ProviderFeature> features = EnumSet.noneOf(ProviderFeature.class);

    public PositionProviderConfig(LocationListener listener) {
        this.listener = listener;
    }
}
