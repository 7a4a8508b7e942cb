package app.connection.search;

import android.content.Context;

/**
 * What the rows of the simple overview are built with: the context.
 */
public class ConnectionViewContext {
    public final Context context;

    public ConnectionViewContext(Context context) {
        this.context = context;
    }
}
