/*
 * Converts every location of an HCI geo-position result once, builds one EventLocation per
 * event-location entry sharing that converted array, and sorts them by minutes. A group ID set
 * through setFilter narrows the routes and locations returned; a null or empty filter returns
 * everything.
 */
package app.talnolor.journey;

import app.talnolor.convert.LocationConverter;
import app.push.subscription.RouteLeg;
import app.push.subscription.RouteSource;

import android.text.TextUtils;

import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIServiceResult_LocGeoPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GeoPosResult implements RouteSource {
    public RouteLeg[] geoPositions;
    public Location[] locations;
    public String groupId;

    public GeoPosResult(HCIServiceResult_LocGeoPos result) {
        HCICommon common = result.getCommon();
        if (common == null || common.getLocL() == null) {
            throw new IllegalArgumentException("HCICommon invalid");
        }
        // Array positions match the common location list, so each EventLocation can index it by
        // locX.
        locations = new Location[common.getLocL().size()];
        for (int i = 0; i < common.getLocL().size(); i++) {
            HCILocation l = common.getLocL().get(i);
            locations[i] = (new LocationConverter()).convertLocation(l, common);
        }

        if (result.getEvtLocL() == null) {
            throw new IllegalArgumentException("evtLocL invalid");
        }
        int positionsCount = result.getEvtLocL().size();

        geoPositions = new RouteLeg[positionsCount];
        for (int i = 0; i < positionsCount; i++) {
            geoPositions[i] = new EventLocation(result, i, locations);
        }

        // Sorts ascending by minutes. For example, 480 and 495 give -15, so the 480 entry comes
        // first.
        Comparator<RouteLeg> comp = (o1, o2) -> o1.getTimes().getMinutes() - o2.getTimes().getMinutes();
        Arrays.sort(geoPositions, comp);
    }

    @Override
    public List<RouteLeg> findRoutes(Location location) {
        List<RouteLeg> result = new ArrayList<>();
        for (RouteLeg el : geoPositions) {
            if (matchesGroup(el)
                    && (el.getLocation() == location || el.getLocation().getName().equals(location.getName()))) {
                result.add(el);
            }
        }
        return result;
    }

    @Override
    public void setFilter(String key) {
        groupId = key;
    }

    @Override
    public List<Location> getLocations() {
        if (TextUtils.isEmpty(groupId))
            return new ArrayList<>(Arrays.asList(locations));

        List<Location> result = new ArrayList<>();
        for (RouteLeg el : geoPositions) {
            // Duplicates are removed with indexOf, which uses equals. Locations keep the time
            // order of their first event.
            if (matchesGroup(el) && result.indexOf(el.getLocation()) < 0)
                result.add(el.getLocation());
        }
        return result;
    }

    @Override
    public List<RouteLeg> getAllRoutes() {
        if (TextUtils.isEmpty(groupId))
            return new ArrayList<>(Arrays.asList(geoPositions));

        List<RouteLeg> result = new ArrayList<>();
        for (RouteLeg el : geoPositions) {
            if (matchesGroup(el)) result.add(el);
        }
        return result;
    }

    public final boolean matchesGroup(RouteLeg el) {
        // When a filter is set, legs with a null group ID never match.
        return TextUtils.isEmpty(groupId) || (groupId.equals(el.getGroupId()));
    }

}
