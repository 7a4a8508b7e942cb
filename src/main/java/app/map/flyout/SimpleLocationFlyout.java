/*
 * Builds a lighter location flyout with only a position-aware header and a footer of action
 * buttons, without any expanded body. The constructor binds the header to a StationInfoBase,
 * renews the position request on the same 90-second schedule shared with
 * MobilityMapLocationFlyout, and enables each footer button only when the flyoutFeatures bit for
 * it is set and the app config allows it. The reachability and live map filter buttons are always
 * hidden, and the whole footer is hidden when no button remains.
 */
package app.map.flyout;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.AppComponents;
import app.core.AppConfig;
import app.util.AppUtils;
import app.home.HomeSelectListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.request.RequestFactory;
import app.connection.summary.StationInfoBase;
import app.common.RefreshingLoader;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.ui.view.LocationView;

public class SimpleLocationFlyout extends MapFlyoutProvider {
    public final Location location;
    public StationInfoBase viewModel;
    public LocationView headerView;
    public View footerView;
    public FlyoutClickListener flyoutPresenter;

    public SimpleLocationFlyout(AppComponents components, Location location, BasicMapScreen mapScreen, int flyoutFeatures) {
        super(components.getContext());
        this.location = location;

        // No quick walk controller is passed, since this flyout has no quick walk button.
        flyoutPresenter = new FlyoutClickListener(components, mapScreen, null, location);

        headerView = (LocationView) LayoutInflater.from(context).inflate(R.layout.haf_simple_location_flyout_header, null, false);
        viewModel = new StationInfoBase(context, location);
        headerView.setViewModel(viewModel);
        LocationProvider locationProvider = AppUtils.getLocationService(context);
        long currentTimeMillis = System.currentTimeMillis();
        // renew the position request at most every 90 seconds
        if (RefreshingLoader.lastRefreshTime + 90000L < currentTimeMillis) {
            locationProvider.setRequest(RequestFactory.create());
            RefreshingLoader.lastRefreshTime = currentTimeMillis;
        }
        locationProvider.requestPosition(this::onPositionUpdate).run();

        View v = footerView = View.inflate(context, R.layout.haf_flyout_mobilitymap_location_footer, null);

        // Bit 1 enables the start button, bit 2 the destination button and bit 4 the station board
        // button. For example, flags 5 (1 | 4) allow start and station board but not destination,
        // because 5 & 2 is 0.
        boolean isDestinationAllowed = hasFlag(flyoutFeatures, 2) &&
            !AppConfig.instance.isRoutingDisabled() &&
            this.location.isMapSelectable();
        boolean isStartAllowed = hasFlag(flyoutFeatures, 1) &&
            !AppConfig.instance.isRoutingDisabled() &&
            this.location.isMapSelectable();

        boolean isStationBoardAllowed = hasFlag(flyoutFeatures, 4) &&
            !AppConfig.instance.isStationBoardDisabled() &&
            (this.location.getType() == 1 || MainConfig.instance2.isMultiStationTableEnabled());

        boolean stationBoardVisible = setButtonVisible(de.talnolor.common.R.id.button_map_flyout_mobilitymap_stboard, isStationBoardAllowed);

        // The non-short-circuit | makes sure every setButtonVisible call runs, so each button gets
        // its listener and visibility even after an earlier one has shown.
        boolean anyButtonVisible = setButtonVisible(de.talnolor.common.R.id.button_map_flyout_mobilitymap_as_destination, isDestinationAllowed)
            | stationBoardVisible
            | setButtonVisible(de.talnolor.common.R.id.button_map_flyout_mobilitymap_as_start, isStartAllowed);

        View reachabilityButton = footerView.findViewById(de.talnolor.common.R.id.button_map_flyout_mobilitymap_reachability);
        ViewUtilsKt.setVisibleSimple(reachabilityButton, false);

        View liveMapButton = footerView.findViewById(de.talnolor.common.R.id.button_map_flyout_mobilitymap_livemap_filter);
        ViewUtilsKt.setVisibleSimple(liveMapButton, false);

        if (!anyButtonVisible) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType() {
        return TalnolorDataTypes.FlyoutType.LOCATION;
    }

    @Override
    public View getBottomView() {
        return footerView;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View getExpandedView() {
        return null;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public String getTypeName() {
        return location.getTypeAsNameString();
    }

    @Override
    public void setOffset(HomeSelectListener mapController, int startIconType, int destinationIconType) {
        this.offsetX = startIconType;
        this.offsetY = destinationIconType;
        flyoutPresenter.mapController = mapController;
        flyoutPresenter.startIconType = startIconType;
        flyoutPresenter.destinationIconType = destinationIconType;
    }

    /**
     * The check is true only when every bit of flag is set in flags. A flag of 0 is always true.
     */
    public final boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public void onPositionUpdate(LocationSample position) {
        viewModel.geoPoint = position != null ? position.getPoint() : null;
        if (headerView != null) {
            headerView.updatePosition();
        }
    }

    /**
     * True iff button is visible
     */
    public final boolean setButtonVisible(int id, boolean visible) {
        // Returns false when the footer has no such view. Otherwise it reports the view's own
        // visibility after setVisibleSimple has run.
        View v = footerView.findViewById(id);
        if (v == null) return false;
        if (visible) {
            v.setOnClickListener(flyoutPresenter);
        }
        ViewUtilsKt.setVisibleSimple(v, visible);
        return v.getVisibility() == View.VISIBLE;
    }
}
