/*
 * Callback that reports a chosen tariff filter together with a selected index.
 */
package app.tariff;

import de.talnolor.tariff.filters.config.TariffFilter;

public interface FilterSelectionListener {
    void onFilterSelected(TariffFilter filter, int selectedIndex);
}
