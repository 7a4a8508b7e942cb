/*
 * Turns one LiveData of connection requests into six derived LiveData values, each built with
 * Transformations.map, so every value is recomputed whenever a new request arrives. Several
 * results also depend on AppConfig flags, which are read again on each recomputation. Every
 * mapping handles a null request by giving null for the text values and false for the boolean
 * values.
 */
package app.location.options;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.common.TextProviderImpl;
import app.common.options.OptionGroupLoader;
import app.common.options.StationTableBuilder;
import app.core.AppConfig;
import app.stationinput.ConnectionRequest;

import de.talnolor.common.R;
import de.talnolor.ui.view.OptionDescriptionView;

/**
 * Each field is derived from the same connection request. Every derivation gives false or null
 * when the request is null.
 */
public class LocationOptionsModel {
    public final LiveData<String> description;
    public final LiveData<Boolean> optionsShown;
    public final LiveData<String> startStationName;
    public final LiveData<String> startStationDescription;
    public final LiveData<Boolean> requestNowVisible;
    public final LiveData<Boolean> hasStationTableOptions;

    public LocationOptionsModel(LiveData<ConnectionRequest> connectionRequestLiveData, LocationOptionsParams params) {
        // The description is made by OptionDescriptionView from a TextProviderImpl that wraps the
        // request. It is converted to a plain String.
        description = androidx.lifecycle.Transformations.map(connectionRequestLiveData, (ConnectionRequest connectionRequest) -> connectionRequest != null ? OptionDescriptionView.getDescription(new TextProviderImpl(params.context, connectionRequest), params.context.getResources()).toString() : null);
        // True only when the request is non-null, the STATION_TABLE_HIDE_SELECTED_OPTIONS flag is
        // off (it defaults to false), and OptionDescriptionView counts exactly zero options for
        // the request.
        optionsShown = androidx.lifecycle.Transformations.map(connectionRequestLiveData, (ConnectionRequest connectionRequest) -> connectionRequest != null && !AppConfig.instance.getBoolean("STATION_TABLE_HIDE_SELECTED_OPTIONS", false) && OptionDescriptionView.getOptionCount(new TextProviderImpl(params.context, connectionRequest)) == 0);
        // The name is given only when a start exists and either its type is 1 or multi-station
        // tables are enabled. In every other case the value is null.
        startStationName = androidx.lifecycle.Transformations.map(connectionRequestLiveData, (connectionRequest) -> connectionRequest != null && connectionRequest.start != null && (connectionRequest.start.getType() == 1 || AppConfig.instance.isMultiStationTableEnabled()) ? connectionRequest.start.getName() : null);
        // Uses the same condition as startStationName, so the name and its accessibility
        // description are always null together. The formatted resource string receives the start
        // location object itself.
        startStationDescription = androidx.lifecycle.Transformations.map(connectionRequestLiveData, (connectionRequest) -> connectionRequest != null && connectionRequest.start != null && (connectionRequest.start.getType() == 1 || AppConfig.instance.isMultiStationTableEnabled()) ? params.context.getResources().getString(R.string.haf_descr_start_station, connectionRequest.start) : null);
        // The REQUEST_NOW_BUTTON_SHOW flag defaults to true, so with no config the value depends
        // only on the request having a requestTime.
        requestNowVisible = androidx.lifecycle.Transformations.map(connectionRequestLiveData, (connectionRequest) -> AppConfig.instance.getBoolean("REQUEST_NOW_BUTTON_SHOW", true) && connectionRequest != null && connectionRequest.requestTime != null);

        hasStationTableOptions = androidx.lifecycle.Transformations.map(connectionRequestLiveData, connectionRequest -> {
            if (connectionRequest != null) {
                Context context = params.context;
                AppConfig.instance.shouldShowProductsDescription(connectionRequest);

                // Loads the option groups from the raw station-table resource and builds them
                // against this request. The value is true when at least one option remains after
                // building.
                return !StationTableBuilder.create(context, OptionGroupLoader.load(context, de.talnolor.android.R.raw.haf_gui_station_table_options), connectionRequest, false).getOptions().isEmpty();
            }
            return false;
        });
    }
}
