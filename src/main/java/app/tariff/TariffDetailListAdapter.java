/*
 * View model subclass that, on construction, hands AppUtils.lazyValue a supplier reading the
 * current tariff details.
 */
package app.tariff;

import app.util.AppUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TariffDetailListAdapter extends TariffDetailsViewModel {
    public TariffDetailListAdapter(TariffListAdapter tariffListAdapter) {
        super(tariffListAdapter);
        Intrinsics.checkNotNullParameter(tariffListAdapter, "tariffListAdapter");
        final class TariffDetailSupplier extends Lambda<TariffBuilder.TariffDetails> implements Function0<TariffBuilder.TariffDetails> {
            @Override
            public TariffBuilder.TariffDetails invoke() {
                // Reads the inherited tariffDetails value when the supplier is invoked, not at
                // construction. checkNotNull throws if no details are set at that moment.
                Object tariffDetails = TariffDetailListAdapter.this.tariffDetails.getValue();
                Intrinsics.checkNotNull(tariffDetails);
                return (TariffBuilder.TariffDetails) tariffDetails;
            }

            public TariffDetailSupplier() {
                super(0);
            }
        }
        AppUtils.lazyValue(new TariffDetailSupplier());
    }
}
