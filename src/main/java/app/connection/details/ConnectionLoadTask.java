/*
 * Loads a range of connections from a ConnectionDataSource as a Callable. It uses either the
 * arrival or the departure index bounds, and either compact or full loading.
 */
package app.connection.details;

import java.util.concurrent.Callable;

public class ConnectionLoadTask implements Callable {

    public final ConnectionDataSource source;
    public final boolean compact;
    public final boolean useArrival;

    public ConnectionLoadTask(ConnectionDataSource source, boolean useArrival, boolean compact) {
        this.source = source;
        this.useArrival = useArrival;
        this.compact = compact;
    }

    @Override
    public Object call() {
        // The useArrival flag decides which pair of bounds from indexRange is passed to the
        // loader.
        int startIndex = useArrival ? source.indexRange.getArrivalStart() : source.indexRange.getDepartureStart();
        int endIndex = useArrival ? source.indexRange.getArrivalEnd() : source.indexRange.getDepartureEnd();
        return compact ? source.loader.loadCompact(startIndex, endIndex) : source.loader.load(startIndex, endIndex);
    }
}
