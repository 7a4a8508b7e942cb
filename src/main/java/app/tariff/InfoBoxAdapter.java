/*
 * Tariff details view model built on a list adapter that also passes AppUtils.lazyValue a supplier
 * reading the given info box LiveData.
 */
package app.tariff;

import androidx.lifecycle.LiveData;

import app.util.AppUtils;

public final class InfoBoxAdapter extends TariffDetailsViewModel {

    public InfoBoxAdapter(TariffListAdapter tariffListAdapter,
                          LiveData<TariffBuilder.TariffInfoBox> tariffInfoBox) {
        super(tariffListAdapter);
        AppUtils.lazyValue(new InfoBoxSupplier(tariffInfoBox));
    }
}
