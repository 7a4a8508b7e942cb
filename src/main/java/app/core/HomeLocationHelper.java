/*
 * Fills the shared trip request with the user's home location, or asks for one first. Without a
 * stored home, a location search opens. Choosing a result stores the home and calls
 * selectHomeLocation again, which then takes the branch that sets the request's start to home.
 */
package app.core;

import android.content.Context;

import app.util.AppUtils;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.home.HomeSelectListener;
import app.datetime.LocationSearchFragment;
import app.connection.overview.ConnectionRequestFragment;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.Location;

public class HomeLocationHelper {

    public final Context context;
    public final Navigator navigator;
    public final ConnectionRequestFragment resultHandler;

    public HomeLocationHelper(Context context, Navigator navigator, ConnectionRequestFragment resultHandler) {
        this.context = context;
        this.navigator = navigator;
        this.resultHandler = resultHandler;
    }

    public void selectHomeLocation() {
        Location home = HomeSettings.getInstance().getHomeLocation();
        if (home == null) {
            String title = context.getString(R.string.haf_title_home_select);
            // The listener saves home via HomeSettings.setHomeLocation, which also puts it in the
            // location cache, so the repeated call can find it through getHomeLocation.
            LocationSearchFragment.LocationSearchBuilder builder = new LocationSearchFragment.LocationSearchBuilder(context, resultHandler, new HomeSelectListener() {
                @Override
                public void onLocationSelected(Location home, int qid) {
                    ConnectionRequest request = ConnectionRequestStore.getRequest();
                    request.start = home;
                    ConnectionRequestStore.setRequest(request);
                    HomeSettings.getInstance().setHomeLocation(home);
                    // restart
                    selectHomeLocation();
                }
            });
            builder.config.isRefine = false;
            BaseFragment fragment = builder.build();
            fragment.setTitleText(title);
            navigator.navigateTo(
                    fragment,
                    null,
                    7
            );
        } else {
            // we have a home position, lets set it on the input
            ConnectionRequest request = ConnectionRequestStore.getRequest();
            request.currentLocation = AppUtils.currentLocation(context);
            request.start = home;
            request.setDepartureTime(null, false);
            request.prepare();
            ConnectionRequestStore.setRequest(request);
            resultHandler.setSearchEnabled(false);
        }
    }
}
