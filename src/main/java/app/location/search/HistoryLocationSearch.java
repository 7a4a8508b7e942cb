/*
 * Searches previously used locations kept in a cache. The cache is the station cache when the
 * search is stations-only and the location cache otherwise. Each task walks the cached entries in
 * order. It skips non-station types when the search is stations-only, and skips favorites when
 * favorites are disabled. It keeps names that match the query by word prefix, then posts the list
 * unless the task was cancelled.
 */
package app.location.search;

import android.content.Context;

import app.data.location.Cache;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.List;

public class HistoryLocationSearch extends LocationSearchBase {

    public final int maxResults;
    public final Cache<Location> historySource;

    /** Whether saved places (favorite history entries) are listed as well. */
    public final boolean favoritesEnabled;

    public HistoryLocationSearch(Context context, boolean stationsOnly, boolean favoritesEnabled) {
        // The minimum query length is 0, so an empty query also runs a search. An empty query
        // matches everything, because "".split("\\W") yields one empty fragment and every word
        // starts with "".
        super(context, 100, 0, stationsOnly, true);
        // Defaults to 4 results.
        this.maxResults = MainConfig.instance.preferences.getInt("LOCATION_SEARCH_MAX_HISTORY_RESULTS", 4);
        this.historySource = stationsOnly ? CacheRegistry.getStationCache() : CacheRegistry.getLocationCache();
        this.favoritesEnabled = favoritesEnabled;
    }

    @Override
    public SearchTask createTask() {
        return new HistorySearchTask(this);
    }

    public class HistorySearchTask extends SearchTask {

        public final HistoryLocationSearch owner;
        public HistorySearchTask(HistoryLocationSearch owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void search(String query, GeoPoint location) {
            setLoading(true);

            LocationList list = new LocationList(owner.context);
            List<CacheEntry<Location>> history = this.owner.historySource.getEntries();

            for (int i = 0; i < history.size(); i++) {
                CacheEntry<Location> entry = history.get(i);
                Location loc = entry.getData();

                // The type is rechecked here even though a stations-only search already reads from
                // the station cache.
                if (owner.stationsOnly && loc.getType() != 1) {
                    continue;
                }
                if (!owner.favoritesEnabled && entry.isFavorite()) {
                    continue;
                }

                if (LocationSearchBase.matchesPrefixes(query, loc.getName())) {
                    // The cache index i is passed into the item together with the location.
                    list.add(new LocationItem(owner.context, loc, LocationItem.ItemSource.HISTORY, i));

                    // Only a non-empty query is capped. An empty query lists every entry that
                    // passes the filters. The size is compared with == after each add, so the cap
                    // takes effect only when maxResults is positive.
                    if (!query.isEmpty() && list.size() == owner.maxResults) {
                        break;
                    }
                }
            }

            setLoading(false);

            if (cancelled == false) {
                this.owner.resultsLive.postValue(list);
            }
        }
    }
}
