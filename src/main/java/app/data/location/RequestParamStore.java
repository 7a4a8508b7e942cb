/*
 * Request cache keyed by the content of the request. keyOf and copyRequest handle
 * app.connection.ConnectionRequest and app.stationinput.ConnectionRequest and throw
 * IllegalArgumentException for any other type. createEntry stores a copy of the request. The
 * no-argument constructor reads from a FavoriteStore.
 */
package app.data.location;

import app.core.ConfigBase;
import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;

public class RequestParamStore extends BaseStore<ConnectionRequestBase> {

	public RequestParamStore() {
		super(new FavoriteStore());
	}

	public RequestParamStore(CacheStore<ConnectionRequestBase> source) {
		super(source);
	}

	@Override
	public String keyOf(ConnectionRequestBase r) {
		if(r instanceof ConnectionRequest) {
			ConnectionRequest cr = (ConnectionRequest) r;
			// A connection request without start or target gets the empty key, so all such
			// requests share one entry.
			if(cr.start == null || cr.target == null) {
				return "";
			}
			// The key joins the start key, target key and options key with newlines.
			// HISTORY_STORE_REQUEST_OPTIONS, default true, picks which mask getOptionsKey
			// receives.
			return cr.start.getHistoryKey() + "\n" + cr.target.getHistoryKey() + "\n" + cr.getOptionsKey(ConfigBase.instance.getBoolean("HISTORY_STORE_REQUEST_OPTIONS", true) ? 6607 : 7119);
		}
		else if(r instanceof app.stationinput.ConnectionRequest) {
			app.stationinput.ConnectionRequest cr = (app.stationinput.ConnectionRequest) r;
			// Station requests are keyed by the start location and options only.
			return cr.start.getHistoryKey() + "\n" + cr.getOptionsKey(387);
		} else {
			throw new IllegalArgumentException("TalnolorRequestParams subtype not supported");
		}
	}

	public ConnectionRequestBase copyRequest(ConnectionRequestBase r) {
		ConnectionRequestBase cr;
		if(r instanceof ConnectionRequest) {
			ConnectionRequest r2 = (ConnectionRequest) r;
			// When options are not kept, the copy has only start, target and vias, with null
			// passed as the last argument.
			if(!ConfigBase.instance.getBoolean("HISTORY_STORE_REQUEST_OPTIONS", true)) {
				cr = new ConnectionRequest(r.start, r2.target, r2.vias, null);
			} else {
				cr = new ConnectionRequest((ConnectionRequest) r);
			}
		}
		else if(r instanceof app.stationinput.ConnectionRequest) {
			cr = new app.stationinput.ConnectionRequest((app.stationinput.ConnectionRequest) r);
		} else {
			throw new IllegalArgumentException("TalnolorRequestParams subtype not supported");
		}
		return cr;
	}

	@Override
	public FavoriteEntry<ConnectionRequestBase> createEntry(ConnectionRequestBase r, CacheEntry<ConnectionRequestBase> o) {
		// The copy is made before the base entry is built, so the stored entry never holds the
		// caller's request object itself.
		return super.createEntry(copyRequest(r), o);
	}
}
