/*
 * Marker built from a fare entity; the constructor keeps nothing from the entity.
 */
package app.talnolor.journey;

import app.push.subscription.Marker;

import de.talnolor.hci.model.HCIFareEntity;

public class FareLocation implements Marker {
    public FareLocation(HCIFareEntity s) {
    }
}
