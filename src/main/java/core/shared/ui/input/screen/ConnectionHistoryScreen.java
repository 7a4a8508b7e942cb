/*
 * Lists trip requests from the relation cache, keeping only ConnectionRequest entries that have
 * both a start and a target. Each is titled "start → target", with its via names below. A tap
 * hands a new request built from the stored one to the trip request form found among the parent
 * fragments or shown by the navigator. The form's presenter applies it and, depending on the
 * history-item mode, keeps the form's time and starts the search. Without a form, the start,
 * target and each via go one by one to the callback with their request codes.
 */
package core.shared.ui.input.screen;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.connection.ConnectionRequest;
import app.connection.overview.ConnectionRequestFragment;
import app.core.AppComponents;
import app.core.Navigator;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.events.request.ConnectionRequestBase;
import app.history.HistoryStore;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;

import java.util.List;

/**
 * The trip requests searched before (the app's trip history), or only the favourite ones; a trip
 * tapped is put into the trip request form and, unless ON_HISTORY_ITEM_SELECTED is FILL, searched.
 * With SEARCH the stored time is searched, else the form's time is kept.
 */
public class ConnectionHistoryScreen extends HistoryListScreen<ConnectionRequestBase> {
    public final Navigator navigator;

    public ConnectionHistoryScreen(AppComponents components, Navigator navigator, boolean favoritesOnly, boolean favoritesFirst, int limit) {
        super(components, favoritesOnly, favoritesFirst, limit);
        this.navigator = navigator;
    }

    @Override
    public LiveData<List<CacheEntry<ConnectionRequestBase>>> getEntries() {
        return CacheRegistry.getRelationCache().getAllLive();
    }

    @Override
    public boolean accept(ConnectionRequestBase data) {
        // getTitle, getSubtitle and open cast to ConnectionRequest and read start and target
        // without checks, because show only passes on entries this test lets through.
        return data instanceof ConnectionRequest && ((ConnectionRequest) data).start != null && ((ConnectionRequest) data).target != null;
    }

    @Override
    public CharSequence getTitle(ConnectionRequestBase data) {
        ConnectionRequest request = (ConnectionRequest) data;
        return request.start.getName() + " \u2192 " + request.target.getName();
    }

    @Override
    public CharSequence getSubtitle(ConnectionRequestBase data) {
        StringBuilder vias = new StringBuilder();
        for (Location via : ((ConnectionRequest) data).vias) {
            if (via != null) {
                // The separator goes in only before the second and later names: vias [A, null, B]
                // give "A, B", and no vias give an empty subtitle, which hides the second line.
                vias.append(vias.length() > 0 ? ", " : "").append(via.getName());
            }
        }
        return vias.toString();
    }

    @Override
    public void open(ConnectionRequestBase data) {
        ConnectionRequest request = new ConnectionRequest((ConnectionRequest) data);
        ConnectionRequestFragment form = findForm();
        if (form != null && form.presenter != null) {
            MainConfig.SearchHistoryItemMode mode = MainConfig.instance.getOnHistoryItemSelected();
            ConnectionRequest current = form.presenter.requestHolder.getValue();
            // Any mode other than SEARCH overwrites the stored time and departure setting with the
            // form's current ones. SEARCH keeps the time saved with the history entry. With no
            // current request in the form, the stored values stay.
            if (mode != MainConfig.SearchHistoryItemMode.SEARCH && current != null) {
                request.requestTime = current.requestTime;
                request.departure = current.departure;
            }
            form.presenter.applyRequest(request);
            // FILL stops after filling the form; every other mode starts the search at once.
            if (mode != MainConfig.SearchHistoryItemMode.FILL) {
                form.presenter.triggerInitialRequest(true);
            }
        } else if (callback != null) {
            callback.onLocationSelected(request.start, HistoryStore.CODE_START);
            callback.onLocationSelected(request.target, HistoryStore.CODE_TARGET);
            // Via slot i goes with request code CODE_VIA + i, e.g. the second slot (i = 1) with
            // CODE_VIA + 1. Null slots are skipped without shifting the codes of later ones.
            for (int i = 0; i < request.vias.length; i++) {
                if (request.vias[i] != null) {
                    callback.onLocationSelected(request.vias[i], HistoryStore.CODE_VIA + i);
                }
            }
        }
    }

    /** The trip request form this tab is shown in, or the one the navigator shows. */
    public ConnectionRequestFragment findForm() {
        // Parent fragments are searched first, so a form that contains this tab wins over whatever
        // screen the navigator shows.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof ConnectionRequestFragment) {
                return (ConnectionRequestFragment) parent;
            }
        }
        return navigator != null && navigator.getCurrentScreen() instanceof ConnectionRequestFragment
                ? (ConnectionRequestFragment) navigator.getCurrentScreen() : null;
    }
}
