/*
 * A zero-argument Kotlin function object; its shared INSTANCE is handed to AppUtils.lazyValue, and
 * every invoke call returns a new LazyValue.
 */
package app.hci.request;

import app.talnolor.convert.LazyValue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the value held lazily by {@link SubscrCacheHolder}.
 */
public final class CacheFactory extends Lambda<LazyValue> implements Function0<LazyValue> {

    public static final CacheFactory INSTANCE = new CacheFactory();

    public CacheFactory() {
        // Arity 0 matches the no-argument invoke required by Function0.
        super(0);
    }

    @Override
    public LazyValue invoke() {
        return new LazyValue();
    }
}
