/*
 * Runnable that sets the adapter's first button to the visibility fixed at construction;
 * onListUpdated posts it through runOnMainThread.
 */
package app.veldavia.expand;

import app.common.ViewUtilsKt;

public class FirstButtonVisibility implements Runnable {

    public final ExpandItemAdapter holder;
    public final boolean visible;

    public FirstButtonVisibility(ExpandItemAdapter holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void run() {
        ViewUtilsKt.setVisibleSimple(holder.firstButton, visible);
    }
}
