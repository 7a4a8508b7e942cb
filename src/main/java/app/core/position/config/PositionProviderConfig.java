package app.core.position.config;

import c.a.position.LocationListener;
import c.a.position.LocationSample;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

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

    /** Every sample delivered for the request must pass these. */
    public final List<LocationFilter> filters = new ArrayList<>();

    /** How hard the provider should try, in the fused provider's terms: 100 is high accuracy. */
    public int priority = PRIORITY_BALANCED;

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED = 102;

    public PositionProviderConfig(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the sample passes all filters of the request.
     */
    public boolean accepts(LocationSample sample) {
        for (LocationFilter filter : filters) {
            if (!filter.accept(sample)) {
                return false;
            }
        }
        return true;
    }
}
