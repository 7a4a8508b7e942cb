/*
 * A settable vector of stops with an emptiness check.
 */
package app.push.subscription;

import java.util.Vector;

public interface StopList {
    Vector<Stop> getStops();
    boolean isEmpty2();
    void setStops(Vector<Stop> vector);
}
