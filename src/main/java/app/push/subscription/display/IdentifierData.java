package app.push.subscription.display;

import app.push.subscription.Identifier;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;

/**
 * An info key read back from stored JSON: where it comes from, the key, and optionally the stop
 * and the date it refers to.
 */
public class IdentifierData extends Identifier {
    public final Origin origin;
    public final String key;
    public final Stopover location;
    public final TalnolorDateTime route;

    public IdentifierData(Origin origin, String key) {
        this(origin, key, null, null);
    }

    public IdentifierData(Origin origin, String key, Stopover location, TalnolorDateTime route) {
        this.origin = origin;
        this.key = key;
        this.location = location;
        this.route = route;
    }

    @Override
    public Origin getOrigin() {
        return origin;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Stopover getLocation() {
        return location;
    }

    @Override
    public TalnolorDateTime getRoute() {
        return route;
    }
}
