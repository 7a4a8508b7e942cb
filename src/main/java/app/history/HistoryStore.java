package app.history;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.core.Navigator;
import app.data.location.CacheRegistry;
import app.events.request.LocationChangeListener;
import app.events.request.ObservableState;
import app.home.HomeSelectListener;
import app.tripplanner.search.listener.ConnectionHeaderCallback;
import app.ui.base.BaseFragment;
import core.shared.request.input.InputCallback;
import de.talnolor.data.Location;

/**
 * Puts the locations the user picks into the trip request: the request code says where (100
 * start, 200 target, 300 + n via n, 400 + n the n-th place to avoid). Each pick goes into the
 * location history, and the listener is told the request's locations changed. After a pick in the
 * location search the navigator goes back to the screen.
 */
public class HistoryStore implements HomeSelectListener, InputCallback {
    public static final int CODE_START = 100;
    public static final int CODE_TARGET = 200;
    public static final int CODE_VIA = 300;
    public static final int CODE_ANTI_VIA = 400;

    public final Context context;
    public final Navigator navigator;
    public final BaseFragment screen;
    public final ObservableState<ConnectionRequest> holder;
    public final LocationChangeListener listener;
    /** The sort mode the planner shows its results in. */
    public int sortMode;
    /** Set while a location picked on the map is handed in. */
    public boolean pickedFromMap;
    /** Set while the user picks a location on the map. */
    public boolean selectingFromMap;
    /** Told of each location set, so the request header moves its focus on; may be null. */
    public ConnectionHeaderCallback connectionHeaderCallback;

    public HistoryStore(Context context, Navigator navigator, BaseFragment screen,
                        ObservableState<ConnectionRequest> holder, LocationChangeListener listener) {
        this.context = context;
        this.navigator = navigator;
        this.screen = screen;
        this.holder = holder;
        this.listener = listener;
    }

    /** Sets the location at the place the request code names; null clears it. */
    public void setLocation(Location location, int requestCode) {
        ConnectionRequest current = holder.getValue();
        ConnectionRequest request = current != null ? new ConnectionRequest(current) : new ConnectionRequest(null, null, null);
        if (requestCode == CODE_START) {
            request.start = location;
        } else if (requestCode == CODE_TARGET) {
            request.target = location;
        } else if (requestCode >= CODE_ANTI_VIA && requestCode - CODE_ANTI_VIA < request.antiVias.length) {
            request.antiVias[requestCode - CODE_ANTI_VIA] = location;
        } else if (requestCode >= CODE_VIA && requestCode - CODE_VIA < request.vias.length) {
            request.vias[requestCode - CODE_VIA] = location;
        } else {
            return;
        }
        if (location != null) {
            CacheRegistry.store(location);
        }
        holder.setValue(request);
        if (connectionHeaderCallback != null) {
            connectionHeaderCallback.onLocationSet(requestCode, request);
        }
        if (listener != null) {
            listener.onLocationChanged(pickedFromMap ? LocationChangeListener.LocationSource.ANY
                    : LocationChangeListener.LocationSource.LAST_LOCATION);
        }
    }

    public void onLocationPicked(Location location, int requestCode) {
        setLocation(location, requestCode);
    }

    /** A location picked in the location search; the search goes back to the screen. */
    @Override
    public void onLocationSelected(Location location, int requestCode) {
        if (location != null) {
            setLocation(location, requestCode);
        }
        navigator.navigateTo(screen, null, 9);
    }
}
