package de.talnolor.hci.handler.options;

import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCIJourneyFilterMode;
import de.talnolor.hci.model.HCIJourneyFilterType;

import java.util.List;
import java.util.Map;

/**
 * Tells how the value of one connection request option goes into a trip search: as a journey
 * filter of the given type and mode. Handlers are read from the app's option handler file, a
 * JSON object mapping each option key to its handler.
 */
public class HciOptionHandler {

    /** Type of the filter the option adds. */
    public HCIJourneyFilterType type;
    /** Mode of the filter; INC when not given. */
    public HCIJourneyFilterMode mode;
    /**
     * Filter value for each option value (by its text). Without a map the option's text is the
     * filter value; with one, option values it does not list add no filter.
     */
    public Map<String, String> values;
    /** Option value that means "no filter", such as the unrestricted default; may be null. */
    public String neutral;

    /**
     * Adds the filter for the option value. A null value, the neutral value and, with a value
     * map, an unmapped value add nothing.
     */
    public void addFilters(List<HCIJourneyFilter> filters, Object value) {
        if (value == null || type == null) {
            return;
        }
        String text = String.valueOf(value);
        if (text.equals(neutral)) {
            return;
        }
        String filterValue = values != null ? values.get(text) : text;
        if (filterValue == null) {
            return;
        }
        HCIJourneyFilter filter = new HCIJourneyFilter();
        filter.setType(type);
        filter.setMode(mode != null ? mode : HCIJourneyFilterMode.INC);
        filter.setValue(filterValue);
        filters.add(filter);
    }
}
