/*
 * Presents one connection and its request as a connection list that reports a count of one. The
 * connection is reachable only through getConnection, while the other queries answer false, zero
 * or null, and sort does nothing.
 */
package app.push2;

import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.RouteMessage;
import app.push.subscription.VehicleInfo;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;

import de.talnolor.data.TalnolorDataTypes;

/**
 * Simple adapter around a single connection; all other queries return empty values.
 */
public class NullConnectionSet implements ConnectionList {
	public final Connection location;
	public final ConnectionRequest connections;

  public NullConnectionSet(Connection location, ConnectionRequest connections) {
		this.location = location;
    this.connections = connections;
  }

	@Override
	public Connection getConnection(int index) {
		return location;
	}

	@Override
	public ConnectionRequest getSortingInfo() {
		return connections;
	}

	@Override
	public int getCount() {
		// The count is fixed at one even when location is null.
		return 1;
	}

	@Override
	public boolean hasId(String id) {
		return false;
	}

	@Override
	public Connection getFirst() {
		// Returns null although getCount reports one, so callers must read the entry through
		// getConnection(0).
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean contains(Connection connection) {
		return false;
	}

	@Override
	public boolean isSorted() {
		return false;
	}

	/**
	 * The call changes nothing, which is consistent with isSorted still answering false
	 * afterwards.
	 */
	@Override
	public void sort(TalnolorDataTypes.ConnectionSortType type) {
	}

	@Override
	public boolean isFiltered() {
		return false;
	}

	@Override
	public RouteMessage getMessage(int index) {
		return null;
	}

	@Override
	public int getMessageCount() {
		return 0;
	}

	@Override
	public Connection getLast() {
		return null;
	}

	@Override
	public TalnolorDateTime getRoute() {
		return null;
	}

	@Override
	public VehicleInfo getStatus() {
		return null;
	}

	@Override
	public RequestError getQuery() {
		return null;
	}

	@Override
	public String getKey(Connection connection) {
		return null;
	}

	@Override
	public boolean hasEarlierConnections() {
		return false;
	}

	@Override
	public String getFirstContext() {
		return null;
	}

	@Override
	public String getLastContext() {
		return null;
	}

	@Override
	public boolean canSearchFirst() {
		return false;
	}

	@Override
	public boolean canSearchLast() {
		return false;
	}
}
