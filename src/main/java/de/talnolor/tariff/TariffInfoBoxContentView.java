/*
 * Stacks five text views vertically in a fixed order (title, price, stations, description, price
 * note), with text sizes falling from 18 to 12 sp, and fills them from a tariff info box. Each
 * view whose text is empty is hidden, so the stack shrinks to what the box holds. The short form
 * fills only the title and price. Both forms set the content description from the title and price.
 */
package de.talnolor.tariff;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tariff.TariffBuilder;

/**
 * Shows one tariff info box: its title and price, and, in the full form, the stations it is for,
 * its description and the notes on the price.
 */
public class TariffInfoBoxContentView extends LinearLayout {
    public TextView titleView;
    public TextView priceView;
    public TextView stationsView;
    public TextView descriptionView;
    public TextView priceNoteView;
    public TariffBuilder.TariffInfoBox infoBox;
    public String trackingKey;

    public TariffInfoBoxContentView(Context context) {
        this(context, null);
    }

    public TariffInfoBoxContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of the addText calls sets the order on screen, because each call appends its
        // view at the end.
        titleView = addText(18);
        priceView = addText(16);
        stationsView = addText(14);
        descriptionView = addText(14);
        priceNoteView = addText(12);
    }

    /**
     * The size is in scaled pixels, so it follows the user's font-size setting. Each view spans
     * the full width and wraps its height.
     */
    public TextView addText(int sizeSp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setTariffInfoBox(TariffBuilder.TariffInfoBox infoBox, String trackingKey) {
        setTariffInfoBox(infoBox, trackingKey, false);
    }

    /**
     * Shows the box; full shows the stations, description and price notes as well.
     */
    public void setTariffInfoBox(TariffBuilder.TariffInfoBox infoBox, String trackingKey, boolean full) {
        // infoBox must not be null, because its fields are read directly below. trackingKey is
        // only stored here.
        this.infoBox = infoBox;
        this.trackingKey = trackingKey;
        setText(titleView, infoBox.title);
        setText(priceView, infoBox.price);
        String stations = null;
        // The line is built when either end is non-empty, and a missing end becomes "". For
        // example, from "A" with to null gives "A – ". If both ends are empty, stations stays null
        // and the view is hidden.
        if (!TextUtils.isEmpty(infoBox.fromStation) || !TextUtils.isEmpty(infoBox.toStation)) {
            stations = (infoBox.fromStation != null ? infoBox.fromStation : "") + " – " + (infoBox.toStation != null ? infoBox.toStation : "");
        }
        setText(stationsView, full ? stations : null);
        setText(descriptionView, full ? infoBox.description : null);
        // priceDetail is used only when priceNote is null. An empty priceNote still wins, so the
        // view is hidden.
        String note = infoBox.priceNote != null ? infoBox.priceNote : infoBox.priceDetail;
        setText(priceNoteView, full ? note : null);
        // Null parts become "", so a null title with price "3,20" reads " 3,20".
        setContentDescription(TextUtils.concat(nonNull(infoBox.title), " ", nonNull(infoBox.price)));
    }

    public static CharSequence nonNull(String text) {
        return text != null ? text : "";
    }

    /**
     * Both null and "" give GONE, not INVISIBLE, so a hidden view takes no space.
     */
    public static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
