/*
 * Contract for a measured integer value together with a ratio.
 */
package app.push.subscription;

public interface Measurement {

    Integer getValue();

    double getRatio();
}
