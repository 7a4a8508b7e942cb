package app.push.subscription.display;

import app.push.subscription.RouteKey;
import app.push.subscription.TalnolorDateTime;

/**
 * The operating days of a trip read back from stored JSON: first and last day, the day bits and
 * their description.
 */
public class DateRange extends RouteKey {
    public final TalnolorDateTime start;
    public final TalnolorDateTime end;
    public final String bits;
    public final String description;

    public DateRange(TalnolorDateTime start, TalnolorDateTime end, String bits, String description) {
        this.start = start;
        this.end = end;
        this.bits = bits;
        this.description = description;
    }

    @Override
    public TalnolorDateTime getStart() {
        return start;
    }

    @Override
    public TalnolorDateTime getEnd() {
        return end;
    }

    /**
     * The day bits.
     */
    @Override
    public String getName() {
        return bits;
    }

    /**
     * The description of the days.
     */
    @Override
    public String getCode() {
        return description;
    }

    @Override
    public int hashCode() {
        return (timeOrMinusOne(start) * 31 + timeOrMinusOne(end)) * 31 + (bits != null ? bits.hashCode() : 0);
    }
}
