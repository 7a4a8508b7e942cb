/*
 * Mutable holder of a stop name, its revitalisation state and its location. All three fields are
 * public and can be reassigned after construction.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;

public class StopInfo {

    public String name;

    public TalnolorDataTypes.RevitalisationState revitalisationState;

    public Location location;

    public StopInfo(String name, TalnolorDataTypes.RevitalisationState revitalisationState, Location location) {
        this.name = name;
        this.revitalisationState = revitalisationState;
        this.location = location;
    }
}
