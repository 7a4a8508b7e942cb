/*
 * Filters cached history entries down to those flagged as favorite and unwraps each one into its
 * Location, keeping input order; FavoriteMapLoader uses the shared INSTANCE as the mapping
 * function for the history LiveData.
 */
package app.livemap;

import androidx.arch.core.util.Function;

import app.data.location.CacheEntry;
import app.util.AppUtils;

import de.talnolor.data.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * mapper to convert history items into favorite items.
 */
public final class FavoriteLocationMapper<I, O> implements Function<List<CacheEntry<Location>>, List<Location>> {
    public static final FavoriteLocationMapper INSTANCE = new FavoriteLocationMapper<>();

    @Override
    public List<Location> apply(List<CacheEntry<Location>> historyItem) {
        // Two passes: the first keeps only favorite entries, and the second extracts their data.
        // So an input with no favorites yields an empty list.
        List<CacheEntry<Location>> favorites = new ArrayList<>();
        for (CacheEntry<Location> item : historyItem) {
            if (item.isFavorite()) {
                favorites.add(item);
            }
        }
        // The capacity hint is taken from the filtered favorites, not from the whole history.
        List<Location> locations = new ArrayList<>(AppUtils.collectionSizeOrDefault(favorites, 10));
        for (CacheEntry<Location> item : favorites) {
            locations.add(item.getData());
        }
        return locations;
    }
}
