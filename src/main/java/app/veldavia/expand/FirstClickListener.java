/*
 * Handles taps on the first button. It casts its callback to ScrollCallbacks to reach the
 * controller, hides the scroll buttons, then calls cancel on the controller's loader.
 */
package app.veldavia.expand;

import android.view.View;

public class FirstClickListener implements View.OnClickListener {
    public final ExpandItemAdapter.ExpandCallbacks callback;

    public FirstClickListener(ExpandItemAdapter holder, ExpandItemAdapter.ExpandCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ConnectionGroupController.ScrollCallbacks controller = (ConnectionGroupController.ScrollCallbacks) this.callback;
        ConnectionGroupController.updateScrollButtons(controller.controller, false);
        controller.controller.provider.cancel();
    }
}
