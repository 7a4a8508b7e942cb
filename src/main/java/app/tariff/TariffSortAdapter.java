/*
 * Tariff details view model that presets its inherited dismissed flags from the refresh mode. It
 * also passes AppUtils.lazyValue a supplier of the current tariff details.
 */
package app.tariff;

import app.util.AppUtils;
import app.tariff.TariffBuilder.TariffDetails;

import de.talnolor.app.MainConfig;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public class TariffSortAdapter extends TariffDetailsViewModel {

    public TariffSortAdapter(final TariffListAdapter tariffListAdapter) {
        super(tariffListAdapter);

        // Pull or hybrid refresh marks the note as dismissed, and hybrid or button refresh marks
        // the quick action as dismissed.
        noteDismissed.setValue(MainConfig.instance.isRefreshModePullOrHybrid());
        quickActionDismissed.setValue(MainConfig.instance.isHybridOrButtonRefresh());

        AppUtils.lazyValue(new TariffDetailsSupplier());
    }

    private final class TariffDetailsSupplier extends Lambda<TariffDetails> implements Function0<TariffDetails> {
        TariffDetailsSupplier() {
            super(0);
        }

        @Override
        public final TariffDetails invoke() {
            final Object o = tariffDetails.getValue();
            // Throws NullPointerException while tariffDetails holds no value.
            Objects.requireNonNull(o);
            return (TariffDetails) o;
        }
    }
}
