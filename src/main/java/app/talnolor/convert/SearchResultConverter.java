/*
 * Expands a one-field search response into connection and station-board requests. Location
 * references in each request are indices into the common location list and are converted through
 * one shared LocationConverter. Every request gets the same date-time and departure flag taken
 * from the result. A connection request yields one ConnectionRequest per arrival-departure pair,
 * and each station-board request yields one request per referenced location.
 */
package app.talnolor.convert;

import app.push.subscription.TalnolorDateTime;
import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;

import app.hci.util.HciUtils;

import de.talnolor.data.Location;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCILocationDataType;
import de.talnolor.hci.model.HCIOneFieldSearchRequest;
import de.talnolor.hci.model.HCIOneFieldSearchRequestType;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResult_OneFieldSearch;

import java.util.LinkedList;
import java.util.List;

public class SearchResultConverter {

    public LocationConverter locationConverter = new LocationConverter();

    public List<ConnectionRequestBase> parseOneFieldSearch(HCIResult result) {
        LinkedList<ConnectionRequestBase> combinations = new LinkedList<>();
        // Anything but exactly one frame gives an empty list, as do a result of another type or a
        // missing common object.
        if (result == null || result.getSvcResL().size() != 1) {
            return combinations;
        }

        HCIServiceResult res = result.getSvcResL().get(0).getRes();
        if (!(res instanceof HCIServiceResult_OneFieldSearch)) return combinations;
        HCIServiceResult_OneFieldSearch searchResult = (HCIServiceResult_OneFieldSearch) res;
        if (searchResult.getCommon() == null) {
            return combinations;
        }
        List<HCILocation> locationList = searchResult.getCommon().getLocL();

        TalnolorDateTime date;
        // When either the date or the time is missing, the default TalnolorDateTime is used instead.
        if (searchResult.getOutDate() != null && searchResult.getOutTime() != null) {
            // The date is turned into a day count since 1980 and the time into the integer that
            // TalnolorDateTime takes with it.
            int day = HciUtils.parseHciDate(searchResult.getOutDate()).daysSince1980();
            int time = HciUtils.parseHciTime(searchResult.getOutTime());
            date = new TalnolorDateTime(day, time);
        } else {
            date = new TalnolorDateTime();
        }

        // Request types other than CON, STB_DEP and STB_ARR add nothing.
        for (HCIOneFieldSearchRequest request : searchResult.getReqL()) {
            // The out mode belongs to the whole result, so every request shares it; any mode other
            // than DEP counts as arrival.
            boolean isDeparture = HCILocationDataType.DEP.equals(searchResult.getOutMode());
            if (HCIOneFieldSearchRequestType.CON.equals(request.getType())) {
                // A connection needs at least one arrival and one departure reference; otherwise
                // the request is skipped.
                if (request.getArrLocRefL().size() == 0 || request.getDepLocRefL().size() == 0)
                    continue;
                Location[] viaLocations = null;
                // Via locations are converted once, and the same array is shared by every pair
                // built from this request.
                if (request.getViaLocRefL() != null) {
                    viaLocations = new Location[request.getViaLocRefL().size()];
                    for (int i = 0; i < request.getViaLocRefL().size(); i++) {
                        viaLocations[i] = locationConverter.convertLocation(locationList.get(request.getViaLocRefL().get(i)), searchResult.getCommon());
                    }
                }
                // Every arrival is paired with every departure, so 2 arrivals and 3 departures
                // give 6 requests; both ends are converted anew for each pair, so each request
                // gets its own Location objects.
                for (int arrIdx : request.getArrLocRefL()) {
                    for (int depIdx : request.getDepLocRefL()) {
                        Location arrLocation = locationConverter.convertLocation(locationList.get(arrIdx), searchResult.getCommon());
                        Location depLocation = locationConverter.convertLocation(locationList.get(depIdx), searchResult.getCommon());
                        ConnectionRequest conRequest = new ConnectionRequest(depLocation, arrLocation, date, isDeparture);
                        if (viaLocations != null) {
                            conRequest.setVias(viaLocations);
                        }
                        combinations.add(conRequest);
                    }
                }
            } else if (HCIOneFieldSearchRequestType.STB_DEP.equals(request.getType())) {
                if (request.getDepLocRefL().size() == 0) continue;
                for (int depIdx : request.getDepLocRefL()) {
                    Location depLocation = locationConverter.convertLocation(locationList.get(depIdx), searchResult.getCommon());
                    // Departure boards use the station-input ConnectionRequest, which takes a
                    // single location.
                    combinations.add(new app.stationinput.ConnectionRequest(depLocation, date, isDeparture));
                }
            } else if (HCIOneFieldSearchRequestType.STB_ARR.equals(request.getType())) {
                if (request.getArrLocRefL().size() == 0) continue;
                for (int arrIdx : request.getArrLocRefL()) {
                    Location arrLocation = locationConverter.convertLocation(locationList.get(arrIdx), searchResult.getCommon());
                    // Arrival boards use the same single-location request type and the same shared
                    // isDeparture flag.
                    combinations.add(new app.stationinput.ConnectionRequest(arrLocation, date, isDeparture));
                }
            }
        }

        return combinations;
    }
}
