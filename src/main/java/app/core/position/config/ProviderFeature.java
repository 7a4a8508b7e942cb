package app.core.position.config;

/**
 * What a position request needs from the location provider.
 */
public enum ProviderFeature {
    /** A plain position fix; no bearing, speed or altitude needed. */
    BASIC
}
