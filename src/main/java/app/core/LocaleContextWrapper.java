/*
 * Context wrapper whose getResources returns resources built from baseContext with the stored
 * configuration. ConfigurationResourcesProvider creates them, and the Lazy holder keeps that
 * result for later calls. LocaleHelper passes the same context as baseContext and as the wrapped
 * base.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.util.AppUtils;
import kotlin.Lazy;

public final class LocaleContextWrapper extends ContextWrapper {

    public final Context baseContext;
    public final Configuration configuration;
    public final Lazy resourcesHolder = AppUtils.lazyValue(new ConfigurationResourcesProvider(this));

    public LocaleContextWrapper(Context baseContext, Configuration configuration, Context base) {
        super(base);
        this.baseContext = baseContext;
        this.configuration = configuration;
    }

    @Override
    public Resources getResources() {
        return (Resources) this.resourcesHolder.getValue();
    }
}
