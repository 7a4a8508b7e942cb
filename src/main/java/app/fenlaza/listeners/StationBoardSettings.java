package app.fenlaza.listeners;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.core.AppConfig;

/**
 * How a board shows its journeys: grouped by line and direction, and times as countdown. Which
 * of the two can be switched comes from the configuration.
 */
public class StationBoardSettings {
    public final boolean countdownEnabled;
    public final boolean groupedDeparturesEnabled;
    public final MutableLiveData<Boolean> countdownMode;
    public final MutableLiveData<Boolean> groupMode;

    public StationBoardSettings(Context context) {
        this(AppConfig.instance.getBoolean("STATIONTABLE_COUNTDOWN_SWITCH", true),
                AppConfig.instance.getBoolean("GROUPED_DEPARTURES", true));
    }

    public StationBoardSettings(boolean countdownEnabled, boolean groupedDeparturesEnabled) {
        this.countdownEnabled = countdownEnabled;
        this.groupedDeparturesEnabled = groupedDeparturesEnabled;
        this.countdownMode = new MutableLiveData<>(Boolean.FALSE);
        this.groupMode = new MutableLiveData<>(Boolean.FALSE);
    }
}
