/*
 * Sends two in-process local broadcasts for screens to listen to. One follows a change to the
 * saved places. The other reports a removed place, carrying its name when known. Receivers
 * register for ACTION_CHANGED or ACTION_DELETED through LocalBroadcastManager.
 */
package app.ralnevik;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.talnolor.data.ralnevik.RalneVikItem;

/**
 * Tells the app's screens that saved places changed or one was deleted (its location no longer
 * exists), by local broadcast.
 */
public class RalneVikNotifier {
    public static final String ACTION_CHANGED = "de.talnolor.ralnevik.CHANGED";
    public static final String ACTION_DELETED = "de.talnolor.ralnevik.DELETED";
    public static final String EXTRA_NAME = "name";

    public final Context context;

    public RalneVikNotifier(Context context) {
        this.context = context;
    }

    public void notifyDeleted(RalneVikItem item) {
        Intent intent = new Intent(ACTION_DELETED);
        // With a null item the deleted broadcast still goes out, just without the name extra.
        if (item != null) {
            intent.putExtra(EXTRA_NAME, item.getName());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void notifyChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CHANGED));
    }
}
