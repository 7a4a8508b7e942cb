package app.hci.request.filter;

import android.text.TextUtils;

import app.connection.ConnectionRequest;

import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCIJourneyFilterMode;
import de.talnolor.hci.model.HCIJourneyFilterType;

import java.util.List;
import java.util.Map;

/**
 * Builds the journey filters of a trip search from a connection request.
 */
public final class JourneyFilterBuilder {

    private JourneyFilterBuilder() {
    }

    /**
     * Adds the product filters: the request's product bit mask, when it has one, and a line filter
     * for each line of the request's line filter, taken (INC) or left out (EXC) as its mode says.
     */
    public static void addProductFilters(List<HCIJourneyFilter> filters, ConnectionRequest request) {
        addProductFilter(filters, request.getProducts());
        if (request.lineFilterLines != null) {
            for (String line : request.lineFilterLines) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.LINE);
                filter.setMode(request.lineFilterInclusive ? HCIJourneyFilterMode.INC : HCIJourneyFilterMode.EXC);
                filter.setValue(line.trim());
                filters.add(filter);
            }
        }
    }

    /**
     * Adds a product filter for the given bit mask; an empty or null mask adds nothing.
     */
    public static void addProductFilter(List<HCIJourneyFilter> filters, String products) {
        if (!TextUtils.isEmpty(products)) {
            HCIJourneyFilter filter = new HCIJourneyFilter();
            filter.setType(HCIJourneyFilterType.PROD);
            filter.setMode(HCIJourneyFilterMode.BIT);
            filter.setValue(products);
            filters.add(filter);
        }
    }

    /**
     * Adds the filters of the request's option values, each through the handler of its option
     * key. Keys listed in skipped (may be null) are left out. Without handlers nothing is added.
     */
    public static void addOptionFilters(List<HCIJourneyFilter> filters, List<String> skipped, ConnectionRequest request,
            Map<String, HciOptionHandler> handlers) {
        if (handlers == null) {
            return;
        }
        for (Map.Entry<String, HciOptionHandler> entry : handlers.entrySet()) {
            if (skipped != null && skipped.contains(entry.getKey())) {
                continue;
            }
            entry.getValue().addFilters(filters, request.getOptionValue(entry.getKey()));
        }
    }
}
