package app.connection.details;

/**
 * Where a connection is loaded from: the departure and arrival index ranges and the loader that
 * loads an index range, in full or compact.
 */
public class ConnectionDataSource {

    /** The departure and arrival index ranges. */
    public interface IndexRange {
        int getDepartureStart();

        int getDepartureEnd();

        int getArrivalStart();

        int getArrivalEnd();
    }

    /** Loads the part from startIndex to endIndex. */
    public interface Loader {
        Object load(int startIndex, int endIndex);

        Object loadCompact(int startIndex, int endIndex);
    }

    public final IndexRange indexRange;
    public final Loader loader;

    public ConnectionDataSource(IndexRange indexRange, Loader loader) {
        this.indexRange = indexRange;
        this.loader = loader;
    }
}
