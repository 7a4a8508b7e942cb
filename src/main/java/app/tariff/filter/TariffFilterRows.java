package app.tariff.filter;

import java.util.List;

import app.tariff.FilterSelectionListener;
import app.tariff.TariffBuilder;
import de.talnolor.common.R;
import de.talnolor.tariff.filters.config.TariffFilterConfig;

/**
 * The tariff filter rows of one result: the ticket groups shown, the filter configuration, the
 * chosen options and who is told of a new choice.
 */
public class TariffFilterRows {
    /** The radio buttons of a filter shown as a switch, one for each of its options. */
    public static final int[] SWITCH_OPTION_IDS = {R.id.radio_tariff_filter_option_1, R.id.radio_tariff_filter_option_2};

    public final List<TariffBuilder.TicketGroup> groups;
    public final TariffFilterConfig config;
    public final FilterState filterState;
    public final FilterSelectionListener listener;

    public TariffFilterRows(List<TariffBuilder.TicketGroup> groups, TariffFilterConfig config, FilterState filterState, FilterSelectionListener listener) {
        this.groups = groups;
        this.config = config;
        this.filterState = filterState;
        this.listener = listener;
    }
}
