/*
 * Cache of stored connections keyed by connection id, persisted through a ConnectionSource. Each
 * entry carries flag bits, and the lists built on top of it filter on those bits. Entries are
 * replaced rather than changed: createEntry copies the request, start time, expiry, flags,
 * timestamp and favorite mark of a previous entry into a new one, which is then put. removeExpired
 * marks an entry expired once its departure plus ConnectionEntry.expireDelayMinutes has passed.
 * UpdateLiveData reruns removeExpired at the next such time while it has observers. isExpiredItem
 * reports expired entries as deletable after deleteAfterSeconds.
 */
package app.data.location;

import android.os.Handler;

import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.connection.ConnectionRequest;
import app.hci.util.HciUtils;

import de.talnolor.app.MainConfig;

import java.util.List;

public class ConnectionCacheManager extends BaseStore<Connection> {
	public final int deleteAfterSeconds;

	public ConnectionCacheManager() {
		super(new ConnectionSource());
		// The default is 60*60*12 = 43200 seconds, that is 12 hours.
		deleteAfterSeconds = MainConfig.instance2.preferences.getInt("STORED_CONNECTIONS_DELETE_AFTER", 60 * 60 * 12);
	}

	@Override
	public synchronized List<CacheEntry<Connection>> getItems() {
		// Expiry is brought up to date before every listing, so callers never get entries that are
		// overdue but still unmarked.
		removeExpired();
		return super.getItems();
	}

	@Override
	public String keyOf(Connection con) {
		// A connection without an id gets the empty key, so all such connections share one entry.
		return con.getId() != null ? con.getId() : "";
	}

	@Override
	public ConnectionEntry createEntry(Connection con, CacheEntry<Connection> obj) {
		ConnectionEntry entry = new ConnectionEntry(con.getId() != null ? con.getId(): "", con);
		// Only a ConnectionItem has state to carry over; otherwise the new entry starts with no
		// flags and default values.
		if (obj instanceof ConnectionItem) {
			ConnectionItem cObj = ((ConnectionItem)obj);
			entry.request = cObj.getConnection();
			entry.startTime = cObj.getStartTime();
			entry.expired = cObj.isExpired();
			entry.setFlags(cObj.getFlags());
			entry.timestamp = obj.getTimestamp();
			entry.favorite = obj.isFavorite();
		}
		return entry;
	}

	public synchronized void clearFlags(Connection con, int flags) {
		CacheEntry<Connection> obj = getEntry(con);
		if (!(obj instanceof ConnectionEntry)) {
			return;
		}
		ConnectionEntry clone = createEntry(obj.getData(), obj);
		// Example: flags 3 with 1 cleared leaves 2 and the entry is put back; flags 1 with 1
		// cleared leaves 0 and the entry is removed.
		clone.flags = (clone.flags & ~flags);
		if (clone.flags == 0) {
			super.remove(con);
		} else {
			put(clone);
		}
	}

	/**
	 * Marks entries whose expiry time has passed as expired.
	 * @return the earliest upcoming expiry time in milliseconds, or -1 if there is none
	 */
	public final long removeExpired() {
		long firstChange = -1;
		long now = System.currentTimeMillis();
		// super.getItems is used because this class's getItems calls removeExpired and would
		// recurse.
		for (CacheEntry<Connection> obj: super.getItems()) {
			ConnectionEntry clone = (ConnectionEntry) obj;
			if (clone.expired == false) {
				// The expiry moment is the departure time plus expireDelayMinutes converted to
				// milliseconds.
				long departure = HciUtils.getDepartureTime(clone.data).getMillis() + (ConnectionEntry.expireDelayMinutes * 60L * 1000L);
				if (departure <= now) {
					// A marked copy is put instead of changing the entry, in line with how the
					// other updates in this class work.
					clone = createEntry(clone.data, clone);
					clone.expired = true;
					put(clone);
					continue;
				}
				// Keeps the smallest pending expiry: a later departure never replaces one already
				// found.
				if (firstChange != -1 && departure > firstChange) {
					continue;
				}
				firstChange = departure;
			}
		}
		return firstChange;
	}

	@Override
	public androidx.lifecycle.MutableLiveData<List<CacheEntry<Connection>>> createLiveData() {
		return new UpdateLiveData();
	}

	public class UpdateLiveData extends androidx.lifecycle.MutableLiveData<List<CacheEntry<Connection>>> {
		public Handler handler;
		public Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				// Marks what is due now and schedules the next run for the next expiry. A result
				// of -1 means nothing is pending, so no further run is posted.
				long time = removeExpired();
				if (time > 0) {
					long now = System.currentTimeMillis();
					long delay = time - now;
					handler.postDelayed(this, delay);
				}
			}
		};

		@Override
		public void onActive() {
			// new Handler() binds to the looper of the thread that activates the LiveData, so the
			// runnable runs on that thread.
			handler = new Handler();
			updateRunnable.run();
		}

		@Override
		public void onInactive() {
			handler.removeCallbacks(updateRunnable);
			handler = null;
		}

		@Override
		public void setValue(List<CacheEntry<Connection>> value) {
			super.setValue(value);
			// A new list can bring earlier expiries, so the pending run is dropped and the timer
			// is recomputed. This only happens while observers exist, because handler is null when
			// the LiveData is inactive.
			if (hasActiveObservers()) {
				handler.removeCallbacks(updateRunnable);
				updateRunnable.run();
			}
		}
	}

	@Override
	public boolean isExpiredItem(CacheEntry<Connection> entry) {
		if (entry instanceof ConnectionItem && ((ConnectionItem)entry).isExpired()) {
			TalnolorDateTime now = new TalnolorDateTime();
			Connection con = entry.getData();
			// The departure is measured on the getIntValue scale of TalnolorDateTime and compared
			// with deleteAfterSeconds.
			if (now.getIntValue() - HciUtils.getDepartureTime(con).getIntValue() >= deleteAfterSeconds) {
				return true;
			}
		}
		return false;
	}

	public static class ConnectionBundle {
		public final ConnectionRequest request;
		public final Connection connection;
		public final TalnolorDateTime startTime;

		public ConnectionBundle(ConnectionRequest request, Connection connection, TalnolorDateTime startTime) {
			this.request = request;
			this.connection = connection;
			this.startTime = startTime;
		}
	}
}
