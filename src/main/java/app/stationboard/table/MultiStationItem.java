package app.stationboard.table;

import androidx.lifecycle.MutableLiveData;

import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * The head row of the journeys of one stop when a board shows several stops: the stop's name and
 * its distance from the user's position (shown once the position is known).
 */
public class MultiStationItem extends StationTableItem {
    /** A stop of the board. */
    public static class Station {
        public final Location location;

        public Station(Location location) {
            this.location = location;
        }

        public String getName() {
            return location.getName();
        }
    }

    public final Station station;
    public final MutableLiveData<GeoPoint> currentLocation = new MutableLiveData<>();
    public final MutableLiveData<Boolean> distanceVisible = new MutableLiveData<>(Boolean.FALSE);

    public MultiStationItem(Location location) {
        this.station = new Station(location);
    }

    public void setCurrentLocation(GeoPoint point) {
        currentLocation.postValue(point);
        distanceVisible.postValue(point != null);
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_multi_group_header;
    }
}
