/*
 * Keeps the date button in step with the search date: on each change it sets the visible text in
 * NORMAL style and an accessibility description.
 */
package app.tariff.search;

import app.common.TextStyle;
import app.push.subscription.TalnolorDateTime;

import de.talnolor.common.R;
import de.talnolor.ui.view.DateTimeButton;

import androidx.lifecycle.Observer;

public final class DateObserver<T> implements Observer {
    public final DateTimeButton button;
    public final TariffSearchFragment fragment;

    public DateObserver(DateTimeButton button, TariffSearchFragment fragment) {
        this.button = button;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        TalnolorDateTime date = (TalnolorDateTime) t;
        this.button.setText(this.fragment.formatDate(date, TextStyle.NORMAL));
        // For a null date the description uses the "now" string instead of a formatted date;
        // otherwise it uses the DESCRIPTION format.
        this.button.setContentDescription(this.fragment.requireContext()
                .getString(R.string.haf_descr_tariffsearchscreen_date,
                        date == null
                                ? this.fragment.requireContext()
                                .getString(R.string.haf_date_now)
                                : this.fragment.formatDate(date,
                                        TextStyle.DESCRIPTION)));
    }
}
