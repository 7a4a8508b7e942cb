/*
 * Base class for keyed infos: subclasses supply the key and origin, and may supply a date-time and
 * location. equals and hashCode are final, so subclasses change equality only through getKey and
 * getRoute.
 */
package app.push.subscription;

public abstract class Identifier {

    public TalnolorDateTime getRoute() {
        return null;
    }

    public Stopover getLocation() {
        return null;
    }

    public abstract Origin getOrigin();

    public enum Origin {

        HCI,

        KERNEL,

        UNKNOWN

    }

    public abstract String getKey();

    /**
     * Determine if two infos are equal
     */
    @Override
    final public boolean equals(Object object) {
        // Requires the same runtime class, equal keys (two null keys count as equal) and equal
        // getRoute values (also equal when both are null).
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        Identifier that = (Identifier) object;
        if (getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null)
            return false;
        return getRoute() != null ? getRoute().equals(that.getRoute()) : that.getRoute() == null;
    }

    @Override
    final public int hashCode() {
        // Mixes the key hash with the route's day count, using 0 for a missing key or route.
        int result = getKey() != null ? getKey().hashCode() : 0;
        result = 31 * result + (getRoute() != null ? getRoute().daysSince1980() : 0);
        return result;
    }

    /**
     * Returns null when the key is null.
     */
    @Override
    public String toString() {
        return getKey();
    }
}
