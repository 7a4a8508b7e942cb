/*
 * Sets both scroll-button rows to one visibility. updateScrollButtons posts it for scrollable
 * groups only, hiding the rows while a request runs and showing them afterwards.
 */
package app.veldavia.expand;

import app.common.ViewUtilsKt;

public class ScrollButtonsUpdate implements Runnable {

    public final ConnectionGroupController host;
    public final boolean visible;

    public ScrollButtonsUpdate(ConnectionGroupController host, boolean visible) {
        this.host = host;
        this.visible = visible;
    }

    @Override
    public void run() {
        ExpandItemAdapter itemAdapter = host.itemAdapter;
        ViewUtilsKt.setVisibleSimple(itemAdapter.aboveButtons, visible);
        ViewUtilsKt.setVisibleSimple(itemAdapter.belowButtons, visible);
    }
}
