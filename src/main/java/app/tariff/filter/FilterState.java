package app.tariff.filter;

import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.tariff.filters.config.TariffFilter;
import de.talnolor.tariff.filters.config.TariffFilterConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options chosen in the tariff filters, by category. Choices of persistent filters are also
 * kept in the store ("tarifffilter") and start as the choice of the next search.
 */
public class FilterState {
    public final TariffFilterConfig config;
    public final Map<String, String> selections = new HashMap<>();
    public final Map<String, String> store;

    public FilterState(TariffFilterConfig config) {
        this.config = config;
        this.store = new StoredSelections(AppUtils.getProfileByName("tarifffilter"));
        for (List<TariffFilter> row : config.filters) {
            for (TariffFilter filter : row) {
                String stored = filter.persistent ? store.get(filter.category) : null;
                if (stored != null && filter.options.contains(stored)) {
                    selections.put(filter.category, stored);
                } else if (!filter.options.isEmpty()) {
                    selections.put(filter.category, filter.options.get(0));
                }
            }
        }
    }

    /**
     * The index of the filter's chosen option, 0 when none is chosen.
     */
    public int getSelection(TariffFilter filter) {
        int index = filter.options.indexOf(selections.get(filter.category));
        return Math.max(index, 0);
    }

    /**
     * The persistent choices, written through to the storage.
     */
    public static class StoredSelections extends HashMap<String, String> {
        public final Storage storage;

        public StoredSelections(Storage storage) {
            this.storage = storage;
            for (String key : storage.keys()) {
                super.put(key, storage.getString(key));
            }
        }

        @Override
        public String put(String key, String value) {
            storage.putString(key, value);
            return super.put(key, value);
        }
    }
}
