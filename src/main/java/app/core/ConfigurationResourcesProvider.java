/*
 * Zero-argument Kotlin function that builds a context from the wrapper's base context with the
 * wrapper's configuration and returns that context's Resources. LocaleContextWrapper wraps it in a
 * Lazy holder.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConfigurationResourcesProvider extends Lambda<Resources> implements Function0<Resources> {

    public final LocaleContextWrapper outer;

    public ConfigurationResourcesProvider(LocaleContextWrapper wrapper) {
        super(0);
        this.outer = wrapper;
    }

    @Override
    public Resources invoke() {
        LocaleContextWrapper localeContextWrapper = this.outer;
        Context createConfigurationContext = localeContextWrapper.baseContext.createConfigurationContext(localeContextWrapper.configuration);
        return createConfigurationContext.getResources();
    }
}
