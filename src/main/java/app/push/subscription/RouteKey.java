/*
 * Abstract key of a route section made of name, code, start and end, with value equality.
 */
package app.push.subscription;

public abstract class RouteKey {
    public abstract String getCode();
    public abstract TalnolorDateTime getEnd();
    public abstract String getName();
    public abstract TalnolorDateTime getStart();

    /**
     * Gives a time's day on the daysSince1980 scale, or -1 for null, so keys compare by day only;
     * 08:00 and 17:00 of one day give the same number.
     */
    public static int timeOrMinusOne(TalnolorDateTime time) {
        if (time == null) {
            return -1;
        }
        return time.daysSince1980();
    }

    /**
     * Equal when the starts fall on the same day and the ends fall on the same day, and the names
     * and codes are each equal or both null.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RouteKey)) {
            return false;
        }
        if (timeOrMinusOne(getStart()) != timeOrMinusOne(((RouteKey) obj).getStart()) || timeOrMinusOne(getEnd()) != timeOrMinusOne(((RouteKey) obj).getEnd())) {
            return false;
        }
        if (getName() != ((RouteKey) obj).getName() && (getName() == null || !getName().equals(((RouteKey) obj).getName()))) {
            return false;
        }
        if (getCode() != ((RouteKey) obj).getCode() && (getCode() == null || !getCode().equals(((RouteKey) obj).getCode()))) {
            return false;
        }
        return true;
    }

    /**
     * Built from the same four parts that equals checks, so equal keys hash alike.
     */
    public int hashCode() {
        int result = timeOrMinusOne(getStart());
        result = 31 * result + timeOrMinusOne(getEnd());
        result = 31 * result + (getName() == null ? 0 : getName().hashCode());
        result = 31 * result + (getCode() == null ? 0 : getCode().hashCode());
        return result;
    }
}
