/*
 * Requests earlier connections when the earlier button is tapped. It reaches the controller
 * through ScrollCallbacks, hides the scroll buttons, then calls loadEarlier on that controller's
 * loader.
 */
package app.veldavia.expand;

import android.view.View;

public class EarlierClickListener implements View.OnClickListener {
    public final ExpandItemAdapter.ExpandCallbacks callback;

    public EarlierClickListener(ExpandItemAdapter holder, ExpandItemAdapter.ExpandCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ConnectionGroupController.ScrollCallbacks controller = (ConnectionGroupController.ScrollCallbacks) this.callback;
        ConnectionGroupController.updateScrollButtons(controller.controller, false);
        controller.controller.provider.loadEarlier();
    }
}
