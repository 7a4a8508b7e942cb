package app.talnolor.convert;

/**
 * The per-builder cache that {@link app.hci.request.SubscrCacheHolder} creates on first use.
 * Callers only check that it exists; it carries no data of its own yet.
 */
public final class LazyValue {
}
