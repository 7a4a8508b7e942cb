/*
 * Receives the date or time chosen in a picker and stores it in the owner fragment's search state;
 * the boolean argument is ignored.
 */
package app.tariff.search;

import app.push.ItemCallback;
import app.push.subscription.TalnolorDateTime;

public final class DateSelectListener implements ItemCallback {
    public final TariffSearchFragment owner;

    public DateSelectListener(TariffSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateTimeSelected(TalnolorDateTime date, boolean z) {
        // postValue lets the picker report from any thread; observers see the value later on the
        // main thread.
        owner.searchState.dateState.postValue(date);
    }
}
