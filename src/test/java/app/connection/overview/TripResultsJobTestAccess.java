package app.connection.overview;

import de.talnolor.main.TalnolorApp;

/** Opens the trip search of the trip results test to other packages' tests. */
public final class TripResultsJobTestAccess {
    private TripResultsJobTestAccess() {
    }

    public static TalnolorApp searchTrip() throws Exception {
        return TripResultsJobTest.searchTrip();
    }
}
