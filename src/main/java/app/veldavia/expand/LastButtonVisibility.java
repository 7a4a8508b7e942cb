/*
 * Runnable that sets the adapter's last button to the visibility fixed at construction;
 * onListUpdated posts it through runOnMainThread.
 */
package app.veldavia.expand;

import app.common.ViewUtilsKt;

public class LastButtonVisibility implements Runnable {

    public final ExpandItemAdapter holder;
    public final boolean visible;

    public LastButtonVisibility(ExpandItemAdapter holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void run() {
        ViewUtilsKt.setVisibleSimple(holder.lastButton, visible);
    }
}
