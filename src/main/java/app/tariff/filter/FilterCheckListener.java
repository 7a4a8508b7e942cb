package app.tariff.filter;

import android.widget.RadioGroup;

import de.talnolor.tariff.filters.config.TariffFilter;

/**
 * Passes the option of a switch filter whose radio button was checked to the rows' listener.
 */
public class FilterCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final TariffFilterRows rows;
    private final TariffFilter filter;

    public FilterCheckListener(TariffFilterRows rows, TariffFilter filter) {
        this.rows = rows;
        this.filter = filter;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TariffFilterRows.SWITCH_OPTION_IDS.length; i++) {
            if (TariffFilterRows.SWITCH_OPTION_IDS[i] == checkedId) {
                rows.listener.onFilterSelected(filter, i);
                return;
            }
        }
    }
}
