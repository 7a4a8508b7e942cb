package app.trm;

import de.talnolor.data.Location;
import de.talnolor.trm.TrmLocationType;

/**
 * Where a targeted message would be shown: the screen, and the location it refers to with its role.
 */
public class TrmContext {
    public final TrmScreenType screenType;
    public final TrmLocationType locationType;
    public final Location location;

    public TrmContext(TrmScreenType screenType, TrmLocationType locationType, Location location) {
        this.screenType = screenType;
        this.locationType = locationType;
        this.location = location;
    }
}
