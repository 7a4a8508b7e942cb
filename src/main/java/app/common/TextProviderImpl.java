/*
 * Supplies a title by building a station table from request options loaded from a raw resource.
 */
package app.common;

import android.content.Context;

import app.core.AppConfig;
import app.common.options.OptionGroupLoader;
import app.common.options.StationTableBuilder;

import app.stationinput.ConnectionRequest;

import de.talnolor.android.R;

public class TextProviderImpl implements Titled {

    public Context context;
    public ConnectionRequest requestOptions;
    public boolean flagEnabled;

    public TextProviderImpl(Context context, ConnectionRequest requestOptions) {
        this.context = context;
        this.requestOptions = requestOptions;
        // Read once here, so getTitle keeps this value even if the request changes later.
        flagEnabled = AppConfig.instance.shouldShowProductsDescription(requestOptions);
    }

    @Override
    public String getTitle() {
        // Options are reloaded and the table rebuilt on each call, and only its title is returned.
        return StationTableBuilder.build(context, OptionGroupLoader.load(context, R.raw.haf_gui_station_table_options), this.requestOptions, flagEnabled).getTitle();
    }
}
