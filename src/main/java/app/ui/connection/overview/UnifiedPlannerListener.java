package app.ui.connection.overview;

import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionOverviewFragment2;
import app.connection.overview.SelectionListener;
import app.ui.base.BaseFragment;

/**
 * Selection listener of the unified planner (USE_UNIFIED_PLANNER): the overview is embedded in the
 * planner screen (parent) it was opened from, and a request chosen there is searched and shown by that overview.
 */
public class UnifiedPlannerListener implements SelectionListener<ConnectionRequest> {
    private final ConnectionOverviewFragment2 overview;

    public UnifiedPlannerListener(BaseFragment parent, ConnectionOverviewFragment2 overview) {
        this.overview = overview;
    }

    @Override
    public void onSelected(ConnectionRequest request) {
        overview.onSelected(request);
    }

    @Override
    public void onUpdated(ConnectionRequest request) {
        overview.onUpdated(request);
    }
}
