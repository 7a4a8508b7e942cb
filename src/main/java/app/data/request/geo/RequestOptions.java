package app.data.request.geo;

import app.push.subscription.Connection;
import app.push.subscription.Part;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.GeoRect;
import de.talnolor.data.Location;
import de.talnolor.data.TalnolorDataTypes;

/**
 * What a journey position (live map) request asks for: a box or a ring around a location, the time,
 * and the filters. JourneyGeoPosRequestBuilder turns it into the HCI request.
 */
public class RequestOptions {
    /** The box to search in (for a box request). */
    public GeoRect bounds;
    /** The centre of a ring request; without it a box request is made. */
    public Location location;
    /** The time of the positions; null leaves the server's current time. */
    public TalnolorDateTime dateTime;
    /** Most journeys to return; zero or less leaves it open. */
    public int maxJourneys;
    /** Only the journey of this part. */
    public Part part;
    /** Only the journeys of this connection. */
    public Connection connection;
    /** Only journeys through these stations. */
    public String stationFilter;
    /** Only journeys with this attribute. */
    public String attributeFilter;
    public int perSize;
    public int perStep;
    public TalnolorDataTypes.ZugPosMode trainPosMode;
    /** Only journeys with real-time data. */
    public boolean onlyRt;
    /** How long the caller waits for the answer, and how long between two requests. */
    public int timeoutMillis;
    public int delayMillis;

    private String products;

    /**
     * Sets the time of the positions.
     *
     * @param dateTime the time, or null
     * @param nowIfNull with no time given, take the current time (else leave it to the server)
     */
    public void configure(TalnolorDateTime dateTime, boolean nowIfNull) {
        this.dateTime = dateTime != null ? dateTime : nowIfNull ? new TalnolorDateTime() : null;
    }

    /** The products as a reversed binary string (see AppUtils.toReversedBinary). */
    public void setProductBits(String products) {
        this.products = products;
    }

    public String getProducts() {
        return products;
    }
}
