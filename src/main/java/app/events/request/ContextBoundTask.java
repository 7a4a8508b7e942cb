/*
 * BackgroundTask whose cancel first stops an HttpRequester built from the given Context, kept in
 * loader, and then sets the cancelled flag that run checks.
 */
package app.events.request;

import android.content.Context;

import app.net.http.Cancellable;
import app.net.http.HttpRequester;

public abstract class ContextBoundTask<T> extends BackgroundTask<T> {
    public Cancellable loader;

    public ContextBoundTask(Context context) {
        this.loader = new HttpRequester(context);
    }

    @Override
    public void cancel() {
        this.loader.cancel();
        this.cancelled = true;
    }
}
