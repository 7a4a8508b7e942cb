/*
 * Contract for a version key with a minimum and a maximum.
 */
package app.push.subscription;

public interface Range {

    RouteKey getVersion();

    int getMin();

    int getMax();
}
