/*
 * Holds the app-wide connection request as a single state object and restores it when the class
 * loads. The static block picks a base request from the stored JSON, the current profile or a
 * blank request, depending on the persistence preference, then overlays the stored start, target
 * and time. Later changes pass through applyChange, which writes them back to storage.
 */
package app.connection;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util.AppUtils;
import app.events.request.ConnectionRequestBase;
import app.events.request.SearchRequestState;
import app.storage.profile.Profile;
import app.storage.profile.ProfileStore;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/** Utility object that stores request and initializes it from stored preferences */
public final class ConnectionRequestStore extends SearchRequestState {
	public static final ConnectionRequestStore INSTANCE = new ConnectionRequestStore();

	static {
		// initialize with previously stored request if any
		String json = INSTANCE.storage.getString(INSTANCE.storageKey);
		// INSTANCE is already assigned here because static initializers run in text order.
		ConnectionRequest initial = json != null ? ConnectionRequestBase.deserialize(ConnectionRequest.class, json) : null;
		ConnectionRequest rp;
		String opt = INSTANCE.getConfig().preferences.getString("CONNECTION_REQUEST_OPTIONS_PERSIST", "OFF");
		// ALL and WITHOUT_VIAS take the stored request as the base. Otherwise the current
		// profile's request is used when option profiles are enabled, and with neither a blank
		// request is created below.
		if (opt.equals("ALL") || opt.equals("WITHOUT_VIAS")) {
			rp = initial;
		} else if (INSTANCE.getConfig().isConnOptionsProfilesEnabled()) {
			ProfileStore lookup = AppUtils.getProfileStore();
			Profile stored = lookup.getCurrentProfile();
			rp = stored != null ? stored.request : null;
		} else {
			rp = null;
		}
		if (rp == null) {
			rp = new ConnectionRequest(null, null, null);
		}
		// When the base came from elsewhere, only start, target and time are carried over from
		// storage. For example, with persistence OFF and a profile, the profile's options stay but
		// the last entered start and target return.
		if (initial != null && initial != rp) {
			rp.start = initial.start;
			rp.target = initial.target;
			rp.restore(initial.requestTime, false);
		}

		rp.initialized = true;

		INSTANCE.setInitialValue(rp);
		INSTANCE.setValue(rp);
	}

	public ConnectionRequestStore() {
		super(new ConnectionRequest(null, null, null), ConnectionRequestCopier.INSTANCE, "ConnectionRequest");
	}

	public static ConnectionRequest getRequest() {
		return (ConnectionRequest) INSTANCE.getValue();
	}

	public static void setRequest(ConnectionRequest rp) {
		Intrinsics.checkParameterIsNotNull(rp, "value");
		INSTANCE.setValue(rp);
	}

	public static void updateLocation(final Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");

		// Start is replaced with the current location only when the permission is granted and GPS
		// is enabled; otherwise the request is left as is.
		if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && app.common.AppUtils.isGpsEnabled(context)) {
			INSTANCE.modify(request -> {
				Intrinsics.checkParameterIsNotNull(request, "$receiver");
				((ConnectionRequest) request).start = AppUtils.currentLocation(context);
				return Unit.INSTANCE;
			});
		}
	}

	@Override
	public void applyChange(ConnectionRequestBase rp) {
		Intrinsics.checkParameterIsNotNull(rp, "rp");

		// Only requests without a startId are persisted. For them the mask depends on the option:
		// ALL serializes with 8, every other setting with 24.
		if(((ConnectionRequest)rp).startId == null) {
			String opt = getConfig().preferences.getString("CONNECTION_REQUEST_OPTIONS_PERSIST", "OFF");
			int mask = !opt.equals("ALL") ? 24 : 8;
			String s = ((ConnectionRequest)rp).serialize(mask);
			Intrinsics.checkExpressionValueIsNotNull(s, "rp.serialize(mask)");
			this.storage.putString(this.storageKey, s);
		}
	}
}
