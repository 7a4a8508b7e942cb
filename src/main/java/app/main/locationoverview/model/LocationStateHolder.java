package app.main.locationoverview.model;

import androidx.lifecycle.MutableLiveData;

import app.fenlaza.StationTableData;

/**
 * Load state of a station overview: whether its location details are being loaded.
 */
public class LocationStateHolder {

    public final StationTableData owner;
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    public LocationStateHolder(StationTableData owner) {
        this.owner = owner;
    }
}
