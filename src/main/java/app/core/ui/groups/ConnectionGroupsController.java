package app.core.ui.groups;

import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;

/**
 * The connection groups (clusters) of the trip results, as tabs or a list the user picks from.
 */
public final class ConnectionGroupsController {

    private ConnectionGroupsController() {
    }

    /**
     * Told which group the user picked.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(ConnectionGroupConfiguration groupConfiguration);
    }
}
