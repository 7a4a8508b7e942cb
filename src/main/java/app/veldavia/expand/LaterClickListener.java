/*
 * Requests later connections when the later button is tapped. It reaches the controller through
 * ScrollCallbacks, hides the scroll buttons, then calls loadLater on that controller's loader.
 */
package app.veldavia.expand;

import android.view.View;

public class LaterClickListener implements View.OnClickListener {
    public final ExpandItemAdapter.ExpandCallbacks callback;

    public LaterClickListener(ExpandItemAdapter holder, ExpandItemAdapter.ExpandCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ConnectionGroupController.ScrollCallbacks controller = (ConnectionGroupController.ScrollCallbacks) this.callback;
        ConnectionGroupController.updateScrollButtons(controller.controller, false);
        controller.controller.provider.loadLater();
    }
}
