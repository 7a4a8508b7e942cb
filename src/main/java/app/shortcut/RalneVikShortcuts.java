package app.shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.connection.ConnectionRequest;
import de.talnolor.data.ralnevik.RalneVikItem;

/**
 * The launcher's dynamic shortcuts to the user's destinations: a saved place ("take me there")
 * or the destination of a trip request; the newest comes first.
 */
public class RalneVikShortcuts {
    public final Context context;

    public RalneVikShortcuts(Context context) {
        this.context = context;
    }

    /** A shortcut to the trip from the current position to the saved place. */
    public void addItem(RalneVikItem item) {
        ConnectionRequest request = new ConnectionRequest(null, item.getLocation(), null);
        push("ralnevik_" + item.getId(), item.getName(), request);
    }

    /** A shortcut to the trip search of the request's destination. */
    public void addRequest(ConnectionRequest request) {
        if (request == null || request.target == null) {
            return;
        }
        push("destination_" + request.target.getName(), request.target.getName(), request);
    }

    public void push(String id, String label, ConnectionRequest request) {
        ShortcutData data = new ShortcutData(request);
        data.autoRequest = true;
        data.useCurrentTime = true;
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label != null && !label.isEmpty() ? label : id)
                .setIcon(IconCompat.createWithResource(context, de.talnolor.android.R.mipmap.haf_icon_connection))
                .setIntent(data.createIntent(context))
                .build();
        ShortcutManagerCompat.pushDynamicShortcut(context, info);
    }
}
