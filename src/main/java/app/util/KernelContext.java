package app.util;

import android.content.Context;

/**
 * What the offline search needs from the app: the application context, through which it reaches
 * its data files and preferences. Only the application context is kept, so a search never holds
 * on to the screen that started it.
 */
public class KernelContext {
    public final Context context;

    public KernelContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
