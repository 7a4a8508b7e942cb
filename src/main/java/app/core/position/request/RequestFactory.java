package app.core.position.request;

import app.core.position.config.PositionProviderConfig;
import app.core.position.config.ProviderFeature;

/**
 * Builds the request screens send to the location service to bring its position up to date. It
 * has no listener: whoever listens to the service gets the new fix.
 */
public final class RequestFactory {

    /** How long a refresh may take before the service gives up, in milliseconds. */
    public static final long TIMEOUT_MILLIS = 20000L;

    private RequestFactory() {
    }

    public static PositionProviderConfig create() {
        PositionProviderConfig request = new PositionProviderConfig(null);
        request.timeout = TIMEOUT_MILLIS;
        request.features.add(ProviderFeature.BASIC);
        return request;
    }
}
