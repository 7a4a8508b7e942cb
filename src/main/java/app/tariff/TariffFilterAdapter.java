/*
 * Tariff details view model that passes AppUtils.lazyValue a supplier of the inherited
 * tariffDetails value.
 */
package app.tariff;

import app.util.AppUtils;
import app.tariff.TariffBuilder.TariffDetails;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TariffFilterAdapter extends TariffDetailsViewModel {

    public TariffFilterAdapter(final TariffListAdapter tariffListAdapter) {
        super(tariffListAdapter);
        AppUtils.lazyValue(new TariffDetailsSupplier());
    }

    private final class TariffDetailsSupplier extends Lambda<TariffDetails> implements Function0<TariffDetails> {
        TariffDetailsSupplier() {
            super(0);
        }

        @Override
        public final TariffDetails invoke() {
            final Object o = tariffDetails.getValue();
            // Throws NullPointerException while tariffDetails holds no value, so invoke only after
            // the details are set.
            Objects.requireNonNull(o);
            return (TariffDetails) o;
        }
    }
}
