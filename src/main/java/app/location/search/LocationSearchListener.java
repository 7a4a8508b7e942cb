package app.location.search;

import androidx.lifecycle.LiveData;

import de.talnolor.data.GeoPoint;

/**
 * A location search that follows the text typed and the user's position: the text results
 * (hints) and whether it is loading are live data.
 */
public interface LocationSearchListener {
    void setQuery(String query);

    void updateLocation(GeoPoint location);

    LiveData<CharSequence> getTextResults();

    LiveData<Boolean> getLoading();

    void cancelSearch();
}
