/*
 * Runnable that removes the notification's TextView from its container. It reads the container
 * when run, so a null container makes it a no-op.
 */
package app.map.hint;

import android.view.ViewGroup;

public class RemoveViewTask implements Runnable {

    public final MapNotification notification;

    public RemoveViewTask(MapNotification notification) {
        this.notification = notification;
    }

    @Override
    public void run() {
        MapNotification current = this.notification;
        ViewGroup container = current.container;
        if (container != null) {
            container.removeView(current.textView);
        }
    }
}
