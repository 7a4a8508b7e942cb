package app.core.data.request.stationtable;

import app.events.request.ConnectionRequestBase;
import app.events.request.SearchRequestState;
import app.stationinput.ConnectionRequest;
import app.storage.Storage;
import app.util.AppUtils;

/**
 * Holds the current station table request, starting from the one stored last time; every change
 * is stored again.
 */
public final class StationTableRequestStore extends SearchRequestState<ConnectionRequest> {

    /** Name of the storage profile that keeps the request. */
    public static final String STORAGE_NAME = "StationTableRequest";

    public static final StationTableRequestStore INSTANCE = new StationTableRequestStore();

    public StationTableRequestStore() {
        super(loadStored(), ConnectionRequest::new, STORAGE_NAME);
    }

    public static ConnectionRequest getRequest() {
        return INSTANCE.getValue();
    }

    public static void setRequest(ConnectionRequest request) {
        INSTANCE.setValue(request);
    }

    /**
     * The request stored under the state's key, or an empty departure request.
     */
    public static ConnectionRequest loadStored() {
        Storage storage = AppUtils.getProfileByName(STORAGE_NAME);
        String json = storage.getString("rp");
        ConnectionRequest stored = json != null ? ConnectionRequestBase.deserialize(ConnectionRequest.class, json) : null;
        return stored != null ? stored : new ConnectionRequest(null, null, true);
    }

    @Override
    public void applyChange(ConnectionRequest request) {
        storage.putString(storageKey, request.serialize());
    }
}
