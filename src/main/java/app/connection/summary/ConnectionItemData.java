package app.connection.summary;

import app.push.subscription.Connection;
import app.push.subscription.Stopover;

/**
 * A trip row of the simple overview: the trip, its first and last stop and the formatter of its
 * texts.
 */
public class ConnectionItemData {
    public final Object formatter;
    public final Connection connection;
    public final Stopover departureStop;
    public final Stopover arrivalStop;

    public ConnectionItemData(Object formatter, Connection connection) {
        this.formatter = formatter;
        this.connection = connection;
        this.departureStop = connection.getDepartureStop();
        this.arrivalStop = connection.getArrivalStop();
    }

    public boolean isCancelled() {
        return connection.isCancelled();
    }

    /** Whether the stop's realtime time differs from the planned one at departure or arrival. */
    public boolean hasDelay(Stopover stop, boolean departure) {
        return stop != null && (departure ? stop.getDepartureDelay() : stop.getArrivalDelay()) > 0;
    }
}
