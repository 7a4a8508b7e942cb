/*
 * Provides the header entry of a station board on top of StationInfoBase, which receives the
 * context and location. The constructor also builds a StationBoardFooterData from the
 * "StationBoardInfoHeader" message container. getIcon returns null unless
 * STATION_TABLE_HEADER_SHOW_LOCATION_ICON is enabled, since its default is false.
 */
package app.connection.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.common.LocationMarkerIcon;
import app.config.messages.MessageMapping;
import app.connection.details.StationBoardFooterData;
import app.core.AppConfig;

import de.talnolor.android.R;
import de.talnolor.data.Location;

public class StationHeaderInfo extends StationInfoBase {

    public StationHeaderInfo(Context ctx, Location location)
    {
        super(ctx, location);

        MessageMapping messageMapping = MessageMapping.getInstance(ctx);
        new StationBoardFooterData<>(ctx, messageMapping.containers.get("StationBoardInfoHeader"), null);
    }

    @Override
    public Drawable getIcon(){
        Drawable According;
        boolean useIcon=AppConfig.instance.getBoolean("STATION_TABLE_HEADER_SHOW_LOCATION_ICON", false);
        if(useIcon) {
            // Type 1 locations get the fixed haf_loc_stop drawable, and any other type gets a
            // marker icon built from the location itself.
            if(location.getType() == 1){
                According = ContextCompat.getDrawable(context, R.drawable.haf_loc_stop);
            } else {
                According = new LocationMarkerIcon(context, this.location).getDrawable();
            }
        } else {
            According = null;
        }
        return According;
    }
}
