package de.talnolor.tariff;

import android.content.Context;
import android.util.AttributeSet;

import app.tariff.TariffBuilder;

/**
 * A tariff info box in the tariff overview list: title and price, tappable to open the tariff.
 */
public class TariffInfoBoxView extends TariffInfoBoxContentView {
    public TariffInfoBoxView(Context context) {
        this(context, null);
    }

    public TariffInfoBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setTariffInfoBox(TariffBuilder.TariffInfoBox infoBox) {
        setTariffInfoBox(infoBox, null, false);
    }
}
