package app.location.search;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.List;

import app.data.request.location.LocationSearchRequest;

import de.talnolor.data.GeoPoint;

/**
 * The location search of the search screen: the history, the device's contacts and, when online,
 * the server are searched for the same text (nearbyEnabled says whether rows of nearby stops
 * may be offered); the rows are the history's, then the contacts', then
 * the server's. It is loading while one of them is, and shows the first text result there is.
 */
public class LocationSearchViewModel implements LocationSearchListener {
    public final Context context;
    public final boolean nearbyEnabled;
    public final boolean readOnly;
    public final String title;
    public final String subtitle;
    public final boolean voiceEnabled;
    /** Only stations are searched (history and server). */
    public final boolean stationsOnly;
    public final List<LocationSearchBase> searches = new ArrayList<>();
    public final MediatorLiveData<LocationList> items = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public final MediatorLiveData<CharSequence> text = new MediatorLiveData<>();

    public LocationSearchViewModel(Context context, boolean online, boolean nearbyEnabled, boolean readOnly,
                                   String title, String subtitle, boolean voiceEnabled, boolean stationsOnly,
                                   boolean favoritesEnabled) {
        this.context = context;
        this.nearbyEnabled = nearbyEnabled;
        this.readOnly = readOnly;
        this.title = title;
        this.subtitle = subtitle;
        this.voiceEnabled = voiceEnabled;
        this.stationsOnly = stationsOnly;
        searches.add(new HistoryLocationSearch(context, stationsOnly, favoritesEnabled));
        // Contacts are addresses, so a search for stations only leaves them out.
        if (!stationsOnly) {
            searches.add(new ContactLocationSearch(context));
        }
        if (online) {
            searches.add(new KernelLocationSearch(context, stationsOnly ? LocationSearchRequest.Type.STATION : null));
        }
        for (LocationSearchBase search : searches) {
            items.addSource(search.resultsLive, r -> items.setValue(merge()));
            loading.addSource(search.getLoading(), l -> loading.setValue(anyLoading()));
            text.addSource(search.getTextResults(), t -> text.setValue(firstText()));
        }
    }

    public LocationList merge() {
        LocationList list = new LocationList(context);
        for (LocationSearchBase search : searches) {
            list.addAll(search.resultsLive.getValue());
        }
        return list;
    }

    public boolean anyLoading() {
        for (LocationSearchBase search : searches) {
            if (Boolean.TRUE.equals(search.getLoading().getValue())) {
                return true;
            }
        }
        return false;
    }

    public CharSequence firstText() {
        for (LocationSearchBase search : searches) {
            CharSequence t = search.getTextResults().getValue();
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    public LiveData<LocationList> getItems() {
        return items;
    }

    @Override
    public void setQuery(String query) {
        for (LocationSearchBase search : searches) {
            search.setQuery(query);
        }
    }

    @Override
    public void updateLocation(GeoPoint location) {
        for (LocationSearchBase search : searches) {
            search.updateLocation(location);
        }
    }

    @Override
    public LiveData<CharSequence> getTextResults() {
        return text;
    }

    @Override
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    @Override
    public void cancelSearch() {
        for (LocationSearchBase search : searches) {
            search.cancelSearch();
        }
    }
}
