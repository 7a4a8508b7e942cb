/*
 * Validates and completes a connection request before the generic location resolution runs.
 * start() rejects requests that lack a start or target in any form. When a target id exists but a
 * location is missing, it rebuilds a connection from the request to fill in the missing ends.
 * finish() checks the resolved chain of names and reports INPUT_EQUIVALENT instead of finishing
 * when two neighbouring stops share a name.
 */
package app.connection;

import android.app.Activity;

import app.push.subscription.Connection;
import app.events.request.ConnectionCallback;
import app.events.request.LocationResolver;
import app.events.request.RequestError;
import app.events.request.ResolveStatus;
import app.core.Navigator;
import app.permission.PermissionHost;
import app.net.http.HttpRequester;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;

import app.hci.util.HciUtils;

public class ConnectionRequestTask extends LocationResolver {
	public ConnectionRequestTask(Activity activity, Navigator navigator, PermissionHost permHost, ConnectionRequest request, LocationResolver.ResolveCallback callback, BaseFragment fragment, String source) {
		super(activity, navigator, permHost, request, callback, fragment, source);
	}

	// fails when a via or the target repeats the name of the stop before it
	@Override
	public void finish() {
		// serial tracks the name of the previous stop and starts empty when a startId exists or
		// the start has no name. For example, with start A and vias [B, null, B], the null via is
		// skipped, so the second B meets serial B and the request fails.
		String serial;
		if (request.startId == null && request.start != null && request.start.getOriginalName() != null) {
			serial = request.start.getOriginalName();
		} else {
			serial = "";
		}
		boolean viasEquivalent = false;
		for(int i=0; i<((ConnectionRequest) request).vias.length; i++) {
			Location via = ((ConnectionRequest) request).vias[i];
			if (via != null) {
				if (serial.equals(via.getOriginalName())) {
					viasEquivalent = true;
				}
				if (via.getOriginalName() != null) {
					serial = via.getOriginalName();
				}
			}
		}
		if (((ConnectionRequest) request).target != null && serial.equals(((ConnectionRequest) request).target.getOriginalName())) {
			viasEquivalent = true;
		}

		if(viasEquivalent) {
			callback.onFailed(request, ResolveStatus.INPUT_EQUIVALENT, null);
		} else {
			super.finish();
		}
	}

	@Override
	public void start() {
		// Checks run from the most to the least incomplete case, each giving its own status and
		// stopping before resolution; a location or its id both count as present.
		if(request.start == null && request.startId == null && ((ConnectionRequest) request).target == null && ((ConnectionRequest) request).targetId == null) {
			callback.onFailed(request, ResolveStatus.INPUT_INCOMPLETE_START_TARGET, null);
			return;
		}
		if(request.start == null && request.startId == null) {
			callback.onFailed(request, ResolveStatus.INPUT_INCOMPLETE_START, null);
			return;
		}
		if(((ConnectionRequest) request).target == null && ((ConnectionRequest) request).targetId == null) {
			callback.onFailed(request, ResolveStatus.INPUT_INCOMPLETE_TARGET, null);
			return;
		}

		// The rebuild returns the connection directly, and its departure and arrival stops fill
		// only the ends that are still null. Errors or cancellation in the callback report
		// INPUT_INCOMPLETE or CANCELED.
		if ((request.start == null || ((ConnectionRequest) request).target == null) && ((ConnectionRequest) request).targetId != null) {
			// load the missing origin or destination from the referenced connection
			Connection connection = HciUtils.reconstructConnectionFromRequest(activity.getApplicationContext(), (ConnectionRequest) request, new HttpRequester(activity.getApplicationContext()), new ConnectionCallback() {
				@Override
				public void onData(byte[] data) {}
				@Override
				public void onFinished() {}
				@Override
				public void onError(RequestError errorCode) {
					callback.onFailed(request, ResolveStatus.INPUT_INCOMPLETE, null);
				}

				@Override
				public void onCancelled() {
					callback.onFailed(request, ResolveStatus.CANCELED, null);
				}
			});
			if (connection != null) {
				if (request.start == null) {
					request.start = connection.getDepartureStop().getLocation();
				}
				if (((ConnectionRequest) request).target == null) {
					((ConnectionRequest) request).target = connection.getArrivalStop().getLocation();
				}
			}
		}

		super.start();
	}
}
