package app.data.location;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The background thread the stores write on, one write after the other in the order posted.
 */
public final class StorageHandler {
    public static final HandlerThread thread;
    public static final Handler handler;

    static {
        thread = new HandlerThread("storage");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private StorageHandler() {
    }
}
