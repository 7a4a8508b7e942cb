/*
 * Opens the details screen for one connection when its row in an expanded group is tapped. The
 * listener keeps the owning controller and the row index. At click time it reads the connection
 * and its list position from the controller's result adapter. It then hands a new details fragment
 * to the navigator, with the current screen as origin.
 */
package app.veldavia.expand;

import android.view.View;

import app.ui.base.BaseFragment;
import app.push.subscription.Connection;
import app.client.ui.adapter.ConnectionListAdapter;
import app.connection.overview.ConnectionDetailsFragment;
import app.core.TalnolorBaseActivity;

public class ConnectionClickListener implements View.OnClickListener {
    public final ConnectionGroupController host;
    public final int position;

    public ConnectionClickListener(ConnectionGroupController host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ConnectionListAdapter adapter = host.resultAdapter;

        Connection connection = adapter.getConnection(position);

        BaseFragment origin = host.activity.getNavigator().getCurrentScreen();
        // Journey changes are allowed only for the row the adapter reports as FIRST or LAST; any
        // other position turns them off.
        boolean allowJourneyChanges = adapter.getPosition(position) == ConnectionListAdapter.Position.FIRST || adapter.getPosition(position) == ConnectionListAdapter.Position.LAST;
        ConnectionDetailsFragment fragment = new ConnectionDetailsFragment(host.activity, origin, connection, adapter.connections, host.provider, allowJourneyChanges);

        if (origin instanceof ConnectionDetailsFragment.ConnectionChangeListener) {
            ((ConnectionDetailsFragment.ConnectionChangeListener) origin).onConnectionChanged(connection);
            fragment.changeListener = (ConnectionDetailsFragment.ConnectionChangeListener) origin;
        }
        host.activity.getNavigator().navigateTo(fragment, origin, TalnolorBaseActivity.MODE_FORWARD);
    }
}
