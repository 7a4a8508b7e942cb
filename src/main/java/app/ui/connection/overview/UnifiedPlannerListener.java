package app.ui.connection.overview;

import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionResultsFragment;
import app.connection.overview.SelectionListener;
import app.ui.base.BaseFragment;

/**
 * Selection listener of the unified planner (USE_UNIFIED_PLANNER): the overview is embedded in the
 * planner screen (parent) it was opened from, and a request chosen there is searched and shown by that overview.
 */
public class UnifiedPlannerListener implements SelectionListener<ConnectionRequest> {
    private final ConnectionResultsFragment overview;

    public UnifiedPlannerListener(BaseFragment parent, ConnectionResultsFragment overview) {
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
