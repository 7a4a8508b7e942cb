/*
 * Refreshes the connection overview whenever a connection update arrives or a connection action
 * other than NOP starts. Both events go through updateOverview. It wraps the connection list and a
 * header message, looked up by key, into StationBoardFooterData and installs that as the adapter
 * of the presenter's message list. It then passes the same list to the overview adapter's expand
 * listener if one is set.
 */
package app.options.via;

import app.config.messages.MessageMapping;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionListener;
import app.connection.details.StationBoardFooterData;
import app.veldavia.expand.ExpandItemAdapter;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;

/**
 * Refreshes the connection overview when connection events arrive.
 */
public class ConnectionOverviewListener extends EmptyConnectionListener {
    public final ExpandViewAdapter overviewView;
    public final ExpandItemAdapter presenter;


    /**
     * The second argument is stored as presenter and supplies the message list that updateOverview
     * fills.
     */
    public ConnectionOverviewListener(ExpandViewAdapter overviewView, ExpandItemAdapter busyIndicator) {
        this.overviewView = overviewView;
        this.presenter = busyIndicator;
    }

    private void updateOverview(ConnectionList connectionList) {
        MessageMapping messageMapping = MessageMapping.getInstance(overviewView.context);
        StationBoardFooterData footer = new StationBoardFooterData(overviewView.context, messageMapping.containers.get("ConnectionOverviewGroupHeader"), connectionList, false);

        presenter.messagesList.setAdapter(footer);

        ExpandViewAdapter.ExpandListener expandListener = overviewView.expandListener;
        if (expandListener != null) {
            expandListener.onExpand(connectionList);
        }
    }

    @Override
    public void onConnectionUpdate(Connection connection, ConnectionList connections) {
        updateOverview(connections);
    }

    @Override
    public void onActionStarted(ConnectionListener.ConnectionAction action, ConnectionList connections) {
        if (action != ConnectionListener.ConnectionAction.NOP) {
            updateOverview(connections);
        }
    }
}
