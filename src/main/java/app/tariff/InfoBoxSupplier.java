/*
 * Zero-argument Kotlin function that returns the wrapped LiveData's current value as a tariff info
 * box.
 */
package app.tariff;

import androidx.lifecycle.LiveData;

import app.tariff.TariffBuilder.TariffInfoBox;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InfoBoxSupplier extends Lambda<TariffInfoBox> implements Function0<TariffInfoBox> {
    public final LiveData tariffInfoBox;

    public InfoBoxSupplier(final LiveData tariffInfoBox) {
        super(0);
        this.tariffInfoBox = tariffInfoBox;
    }

    @Override
    public TariffInfoBox invoke() {
        final Object value = tariffInfoBox.getValue();
        // Throws NullPointerException while the LiveData holds no value, so invoke only after a
        // box has been set.
        Objects.requireNonNull(value);
        return (TariffInfoBox)value;
    }
}
