/*
 * Entry view for the simple tariff layout. It reuses the parent's construction and the order of
 * setTariffDefinition, but swaps in its own layout and adds a second price text. The price shows
 * in one of two overlapping text views, depending on whether the tariff can be requested. The
 * whole entry is clickable only for requestable tariffs.
 */
package de.talnolor.tariff;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.talnolor.common.R;

/**
 * This is the tariff entry view used in the simple tariff layout mode.
 */
public class SimpleTariffEntryView extends TariffEntryView {

    /**
     * Assigned during the parent constructor through initViews; it has no field initializer, which
     * would otherwise overwrite it with null after that call.
     */
    public TextView noTariffText;

    public SimpleTariffEntryView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return de.talnolor.android.R.layout.haf_view_tariff_entry_simple;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The parent has already inflated the simple layout, so this finds the extra text inside
        // it.
        noTariffText = findViewById(R.id.text_tariff_price_no_tariff);
    }

    @Override
    public void appendDescription(StringBuilder stringBuilder) {
        // A null price view skips both the texts and the description; the part added to the
        // accessibility description comes only from the null check on price below.
        if (priceView == null) {
            return;
        }

        // Both views get the same price. INVISIBLE rather than GONE keeps the hidden view's space,
        // so the two overlap in one slot.
        priceView.setText(tariffDefinition.price);
        noTariffText.setText(tariffDefinition.price);
        priceView.setVisibility(tariffDefinition.isRequestable() ? View.VISIBLE : View.INVISIBLE);
        noTariffText.setVisibility(tariffDefinition.isRequestable() ? View.INVISIBLE : View.VISIBLE);

        if (tariffDefinition.price != null) {
            stringBuilder.append(tariffDefinition.price);
            stringBuilder.append('.');
        }
    }

    public void onEntryClicked(OnTariffClickListener onTariffClickListener, View ignored) {
        // Reports tariffContent with the selection tracking tag; it needs a tariff definition to
        // be set.
        onTariffClickListener.onSelected(tariffDefinition.tariffContent, TRACKING_TARIFF_SELECTED);
    }

    @Override
    public void setTariffClickListener(OnTariffClickListener onTariffClickListener) {
        // With no definition, or a tariff that cannot be requested, the listener is removed and
        // the entry becomes non-clickable. Because the definition is read here, call this after
        // setTariffDefinition.
        if (tariffDefinition == null || !tariffDefinition.isRequestable()) {
            setOnClickListener(null);
            setClickable(false);
            return;
        }

        // setOnClickListener also makes the view clickable again after an earlier call disabled
        // it.
        setOnClickListener(v -> onEntryClicked(onTariffClickListener, v));
    }
}
