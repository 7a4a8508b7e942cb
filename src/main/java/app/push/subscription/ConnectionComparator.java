/*
 * Orders Connection objects for a list: a connection with the id MASTERCON-0 always sorts first,
 * then the chosen sort type picks a key, and ties fall back to comparisons built from the
 * connection date and stop times. compareByStop and compareWithFallback can also be called on
 * their own; both subtract minute values, so a negative result means the first connection sorts
 * earlier.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

import java.util.Comparator;

/**
 * Raw Comparator, so compare casts both arguments to Connection and throws ClassCastException for
 * anything else.
 */
public class ConnectionComparator implements Comparator {
    /**
     * Only its ordinal picks the key in compare, and TIME_AUTO alone skips the tie fallback.
     */
    public final TalnolorDataTypes.ConnectionSortType sortType;
    /**
     * Swaps which key compareWithFallback tries first; it does not invert the sign of results.
     */
    public final boolean reversed;

    public ConnectionComparator(TalnolorDataTypes.ConnectionSortType sortMode, boolean reversed) {
        super();
        this.sortType = sortMode;
        this.reversed = reversed;
    }


    /**
     * Combines each connection's date, as days since 1980, with its departure stop's departure
     * time. For example, 08:10 against 08:25 on the same day gives -15.
     */
    public final int compareByStop(final Connection connection1, final Connection connection2) {
        final TalnolorDateTime time1 = new TalnolorDateTime(connection1.getDate().daysSince1980(), connection1.getDepartureStop().getDepartureTime());
        final TalnolorDateTime time2 = new TalnolorDateTime(connection2.getDate().daysSince1980(), connection2.getDepartureStop().getDepartureTime());
        return time1.getMinutes() - time2.getMinutes();
    }

    /**
     * Uses two keys: departure via compareByStop, and the connection date combined with the
     * arrival stop's getArrivalDelay value.
     */
    public final int compareWithFallback(final Connection connection1, final Connection connection2) {
        // When reversed, departure is tried first; otherwise this starts at 0 so the arrival-based
        // key is computed first.
        int compareByStop = this.reversed ? this.compareByStop(connection1, connection2) : 0;
        if (compareByStop == 0) {
            final TalnolorDateTime time1 = new TalnolorDateTime(connection1.getDate().daysSince1980(), connection1.getArrivalStop().getArrivalDelay());
            final TalnolorDateTime time2 = new TalnolorDateTime(connection2.getDate().daysSince1980(), connection2.getArrivalStop().getArrivalDelay());
            compareByStop = time1.getMinutes() - time2.getMinutes();
        }
        // When not reversed, a tie on the arrival-based key is broken by departure.
        if (!this.reversed && compareByStop == 0) {
            return this.compareByStop(connection1, connection2);
        }
        return compareByStop;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Connection rng = (Connection) o1;
        Connection rng2 = (Connection) o2;
        int res = 0;
        // The MASTERCON-0 checks run before any date is read, so two such connections compare as 0
        // and never reach getDate.
        if ("MASTERCON-0".equals(rng.getId())) {
            if (!"MASTERCON-0".equals(rng2.getId())) {
                res = -1;
            }
        } else if ("MASTERCON-0".equals(rng2.getId())) {
            res = 1;
        } else {
            // compared by the ordinal of the sort type
            switch (this.sortType.ordinal()) {
                // Ordinal 2 sorts by the compareWithFallback keys directly.
                case 2: {
                    res = this.compareWithFallback(rng, rng2);
                    break;
                }
                case 3: {
                    // Ordinal 3 sorts by duration. For example, 90 against 75 gives 15, so the
                    // second connection comes first.
                    res = rng.getDuration() - rng2.getDuration();
                    break;
                }
                case 5: {
                    res = rng.getChangeCount() - rng2.getChangeCount();
                    break;
                }
            }
            // A tie, or an ordinal with no case, falls back to compareWithFallback unless the sort
            // type is TIME_AUTO.
            if (res == 0 && this.sortType != TalnolorDataTypes.ConnectionSortType.TIME_AUTO) {
                return this.compareWithFallback(rng, rng2);
            }
        }
        return res;
    }
}
