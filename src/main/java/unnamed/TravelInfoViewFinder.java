/*
 * Provides, as a Kotlin zero-argument function, one TextView of a ConnectionTravelInfoView, with
 * kind choosing the id. The ids cover changes, distance, duration, eco, negative and positive
 * altitude, price and work time (kinds 0 to 7). Each invoke runs findViewById again, and nothing
 * is cached here.
 */
package unnamed;

import android.widget.TextView;

import de.talnolor.common.R;
import de.talnolor.ui.view.ConnectionTravelInfoView;

import kotlin.jvm.internal.Lambda;

public final class TravelInfoViewFinder extends Lambda<TextView> implements kotlin.jvm.functions.Function0<TextView> {
    public final int kind;
    public final Object owner;

    public TravelInfoViewFinder(final int kind, final Object owner) {
        // The 0 passed to Lambda is the function's arity, which matches Function0.
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final TextView invoke() {
        // For example, kind 2 returns the view with id text_connection_duration, or null if the
        // owner has no such view.
        switch (this.kind) {
            case 0:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_changes);
            case 1:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_distance);
            case 2:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_duration);
            case 3:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_eco);
            case 4:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_negative_altitude);
            case 5:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_positive_altitude);
            case 6:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_price);
            case 7:
                return (TextView) ((ConnectionTravelInfoView) owner).findViewById(R.id.text_connection_time_work);
        }
        // Kinds outside 0..7 reach this line and raise a NullPointerException.
        throw null;
    }
}
