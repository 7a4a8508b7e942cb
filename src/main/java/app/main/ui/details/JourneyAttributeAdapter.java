/*
 * Adds to the base attribute text the stops an attribute applies between, taken from the item's
 * Range state as journey stop indices and resolved to names through the journey.
 */
package app.main.ui.details;

import android.content.Context;

import java.util.List;

import app.push.subscription.Attribute;
import app.push.subscription.Holder;
import app.push.subscription.Journey;
import app.push.subscription.Range;
import app.push.subscription.Stopover;

/**
 * Attributes of a journey: an attribute valid on part of the journey only names the stops it
 * applies between, e.g. "Bicycles carried (A - B)".
 */
public class JourneyAttributeAdapter extends AttributeAdapter {

    public final Journey journey;

    public JourneyAttributeAdapter(Context context, Journey journey, List<Holder<Attribute>> filter) {
        super(context, journey.getAttributes(), filter);
        this.journey = journey;
    }

    public String stopName(int index) {
        // A negative index yields no name and never reaches getStop.
        Stopover stop = index >= 0 ? journey.getStop(index) : null;
        return stop != null && stop.getLocation() != null ? stop.getLocation().getName() : null;
    }

    @Override
    public CharSequence getText(int position) {
        CharSequence text = super.getText(position);
        Range range = items.get(position).getState();
        if (range == null) {
            return text;
        }
        String from = stopName(range.getMin());
        String to = stopName(range.getMax());
        // Both names are needed; with either missing, the plain text is kept rather than a half
        // range. With range min 2 and max 5 naming A and B, the text becomes "Bicycles carried (A
        // - B)".
        if (from == null || to == null) {
            return text;
        }
        return text + " (" + from + " - " + to + ")";
    }
}
