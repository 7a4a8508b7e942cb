package app.hci.request;

import android.content.Context;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.talnolor.convert.LocationConverter;

import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICoord;
import de.talnolor.hci.model.HCIGeoRect;
import de.talnolor.hci.model.HCIGeoRing;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCILocationType;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest;
import de.talnolor.hci.model.HCIServiceRequest_LocDetails;
import de.talnolor.hci.model.HCIServiceRequest_LocGeoPos;
import de.talnolor.hci.model.HCIServiceRequest_LocMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the location requests (name search, area and nearby search, location details) and
 * converts their results with {@link #converter}.
 */
public class HciRequestBuilder extends BaseRequestBuilder {

    public final Context context;
    /** Package that owns the app's resources. */
    public final String resourcePackage;
    public final LocationConverter converter = new LocationConverter();

    public HciRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration,
            StationInfo client, Context context, String resourcePackage) {
        super(version, language, authentication, configuration, client, null);
        this.context = context;
        this.resourcePackage = resourcePackage;
    }

    /**
     * Wraps one service request of the given method into a complete request.
     */
    public HCIRequest createRequest(HCIServiceRequest request, HCIServiceMethod method) {
        return wrapService(request, method);
    }

    /**
     * A name search (LocMatch) for the request's location name. The request type decides the kind
     * of locations searched: 0 stations, 1 addresses, otherwise all. A positive maximum limits the
     * number of matches.
     */
    public HCIRequest buildLocationSearchRequest(LocationSearchRequest request) {
        HCILocation loc = new HCILocation();
        loc.setName(request.location != null ? request.location.getName() : "");
        int type = request.type != null ? request.type.ordinal() : 2;
        loc.setType(type == 0 ? HCILocationType.S : type == 1 ? HCILocationType.A : HCILocationType.ALL);
        HCIServiceRequest_LocMatch match = new HCIServiceRequest_LocMatch();
        match.setLoc(loc);
        if (request.maxLocations > 0) {
            match.setMaxLoc(request.maxLocations);
        }
        return createRequest(match, HCIServiceMethod.LOC_MATCH);
    }

    /**
     * A geo search (LocGeoPos) for the locations inside the box spanned by the request's two
     * corners.
     */
    public HCIRequest buildAreaSearchRequest(LocationSearchRequest request) {
        HCICoord ll = new HCICoord();
        ll.setX(Math.min(request.firstCorner.getLongitudeE6(), request.secondCorner.getLongitudeE6()));
        ll.setY(Math.min(request.firstCorner.getLatitudeE6(), request.secondCorner.getLatitudeE6()));
        HCICoord ur = new HCICoord();
        ur.setX(Math.max(request.firstCorner.getLongitudeE6(), request.secondCorner.getLongitudeE6()));
        ur.setY(Math.max(request.firstCorner.getLatitudeE6(), request.secondCorner.getLatitudeE6()));
        HCIGeoRect rect = new HCIGeoRect();
        rect.setLlCrd(ll);
        rect.setUrCrd(ur);
        HCIServiceRequest_LocGeoPos geoPos = new HCIServiceRequest_LocGeoPos();
        geoPos.setRect(rect);
        if (request.maxLocations > 0) {
            geoPos.setMaxLoc(request.maxLocations);
        }
        return createRequest(geoPos, HCIServiceMethod.LOC_GEO_POS);
    }

    /**
     * A geo search (LocGeoPos) for the locations around the request's location, within its
     * maximum distance in metres when one is given.
     */
    public HCIRequest buildNearbySearchRequest(LocationSearchRequest request) {
        HCICoord center = new HCICoord();
        center.setX(request.location.getX());
        center.setY(request.location.getY());
        HCIGeoRing ring = new HCIGeoRing();
        ring.setCCrd(center);
        if (request.maxDistance > 0) {
            ring.setMaxDist(request.maxDistance);
        }
        HCIServiceRequest_LocGeoPos geoPos = new HCIServiceRequest_LocGeoPos();
        geoPos.setRing(ring);
        if (request.maxLocations > 0) {
            geoPos.setMaxLoc(request.maxLocations);
        }
        return createRequest(geoPos, HCIServiceMethod.LOC_GEO_POS);
    }

    /**
     * A details request (LocDetails) for all given locations, in the map's order.
     */
    public HCIRequest buildLocationInfoRequest(Map<String, Location> locations) {
        List<HCILocation> locL = new ArrayList<>();
        for (Location location : locations.values()) {
            locL.add(HciUtils.toHciLocation(location));
        }
        HCIServiceRequest_LocDetails details = new HCIServiceRequest_LocDetails();
        details.setLocL(locL);
        return createRequest(details, HCIServiceMethod.LOC_DETAILS);
    }
}
