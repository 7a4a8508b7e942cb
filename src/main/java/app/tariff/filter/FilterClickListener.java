package app.tariff.filter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import de.talnolor.tariff.filters.config.TariffFilter;

/**
 * Opens the option list of a selection filter; the chosen option is shown in the row and passed
 * to the rows' listener.
 */
public class FilterClickListener implements View.OnClickListener {
    private final TariffFilterRows rows;
    private final TariffFilter filter;
    private final TextView selectedValue;
    private final CharSequence[] options;

    public FilterClickListener(TariffFilterRows rows, TariffFilter filter, TextView selectedValue, CharSequence[] options) {
        this.rows = rows;
        this.filter = filter;
        this.selectedValue = selectedValue;
        this.options = options;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setSingleChoiceItems(options, rows.filterState.getSelection(filter), (dialog, which) -> {
                    selectedValue.setText(options[which]);
                    rows.listener.onFilterSelected(filter, which);
                    dialog.dismiss();
                })
                .show();
    }
}
