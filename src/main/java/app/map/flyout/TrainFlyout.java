/*
 * Builds the map flyout for a selected live-map vehicle. The constructor inflates the header,
 * content and button-bar views and fills them from the marker's vehicle and its product. It also
 * wires the follow-mode and route-details buttons and may start loading the journey route. The
 * live-map section of the map screen's configuration controls much of this: hasStationInfos
 * decides whether the stop rows and the expanded view exist, and hasAutoShowRoute decides whether
 * the route is loaded and drawn. Opening marks the vehicle as selected and centres on it once the
 * map has loaded. Closing clears the selection, removes the drawn route and records whether follow
 * mode was on, so the next centring can restore it.
 */
package app.map.flyout;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.Identifier;
import app.push.subscription.Navigable;
import app.push.subscription.Part;
import app.push.subscription.Stopover;
import app.callback2.ResultListener;
import app.events.request.RequestError;
import app.talnolor.journey.HciTextRef;
import app.map.overlay.LiveMapMarker;
import app.livemap.marker.LiveMapCameraController;
import app.livemap.marker.LiveMapIconFactory;
import app.core.map.livemap.LiveMapController;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;
import app.push.net.HttpRequest;
import app.request.task.RouteLoader;
import app.ui.base.BaseFragment;
import app.datetime.JourneyDetailsScreen;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.pojo.LiveMapProduct;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ProductSignetView;
import de.talnolor.ui.view.StopTimeView;

import androidx.lifecycle.LifecycleOwner;

public class TrainFlyout extends MapFlyoutProvider
{
    public View contentView;
    public View headerView;
    public View buttonBarView;

    /**
     * Set only by updateStopLines and returned by hasContent. It stays false while station infos
     * are off or while either stop is missing.
     */
    public boolean hasPrevAndNextStop = false;

    public LiveMapMarker flyoutItem;
    public AppComponents mapView;
    public BasicMapScreen mapScreen;
    public LiveMapIconFactory.IconResult productIcon;
    public boolean showHimHint;
    public int minZoom;
    public final LiveMapCameraController followModeController;
    /**
     * Captured in onClosed and read by centerOnTrain to choose between resuming follow mode and a
     * single camera update.
     */
    public boolean wasFollowMode;
    /**
     * Route overlay assigned by RouteCallback and removed from the map screen in onClosed.
     */
    public MarkerLayer mapData;
    /**
     * True while a RouteLoader started by the constructor is pending. Both callbacks reset it, and
     * onFailure draws data only while it is still true.
     */
    public boolean routeLoading;

    public TrainFlyout(AppComponents mapView, LiveMapMarker markerItem, BasicMapScreen mapScreen, LiveMapIconFactory iconFactory, LiveMapCameraController followModeController)
    {
        super(mapView.getContext());

        this.mapView = mapView;
        this.flyoutItem = markerItem;
        this.mapScreen = mapScreen;
        this.followModeController = followModeController;

        // Without a matching product, productIcon stays null, showHimHint stays false and minZoom
        // stays 0, so no icon is set and the hint view is hidden.
        LiveMapProduct product = iconFactory.findProduct(markerItem.vehicle);
        if (product != null) {
            productIcon = iconFactory.createIcon(product, markerItem.vehicle, false, false);
            // The hint shows only when the product asks for it and the vehicle has at least one
            // message.
            showHimHint = product.getDrawHimHint() && markerItem.vehicle.getMessageCount() > 0;
            minZoom = product.getMinZoomlevel();
        }

        buttonBarView = View.inflate(context, R.layout.haf_flyout_train_buttonbar, null);
        headerView = View.inflate(context, R.layout.haf_flyout_train_header, null);
        contentView = View.inflate(context, R.layout.haf_flyout_train_content, null);

        ProductSignetView flyoutTrainSignet = headerView.findViewById(de.talnolor.common.R.id.view_map_flyout_train_signet);
        if (flyoutTrainSignet != null && flyoutItem != null) {
            flyoutTrainSignet.setProductAndVisibility(flyoutItem.vehicle);
        }

        TextView flyoutTrainName = headerView.findViewById(de.talnolor.common.R.id.text_map_flyout_train_name);

        // The config default of true keeps the layout's single line; only an explicit false allows
        // wrapping to two lines.
        if (flyoutTrainName != null && !AppConfig.instance.getBoolean("FLYOUT_HEADER_SINGLELINE", true)) {
            flyoutTrainName.setSingleLine(false);
            flyoutTrainName.setMaxLines(2);
        }

        if (flyoutTrainName != null) {
            flyoutTrainName.setText(AppUtils.getDirectionText(context, flyoutItem.vehicle, true));
            flyoutTrainName.setContentDescription(context.getResources().
                    getString(de.talnolor.common.R.string.haf_descr_map_livemap_flyout_journey, flyoutItem.vehicle.getName(), flyoutItem.vehicle.getSummary()));
        }

        // The name view holds the direction text, but it is hidden whenever the vehicle summary is
        // empty or null.
        ViewUtilsKt.setVisibleSimple(flyoutTrainName, !TextUtils.isEmpty(flyoutItem.vehicle.getSummary()));

        ImageView productImage = headerView.findViewById(de.talnolor.common.R.id.image_map_flyout_train_icon);
        if (productImage != null && productIcon != null) {
            // Icon sources are tried in the order resource id, bitmap, drawable, and the first one
            // present wins. If none is present, the layout's own image stays.
            if (productIcon.resId != 0) {
                productImage.setImageResource(productIcon.resId);
            }
            else if (productIcon.bitmap != null) {
                productImage.setImageBitmap(productIcon.bitmap);
            }
            else if (productIcon.drawable != null) {
                productImage.setImageDrawable(productIcon.drawable);
            }
        }

        View himView = headerView.findViewById(de.talnolor.common.R.id.image_map_flyout_train_him);
        if (himView != null) {
            himView.setVisibility(showHimHint ? View.VISIBLE : View.GONE);
            // The hint icon and the more button use the same action: both open the journey
            // details.
            himView.setOnClickListener(new RouteDetailsClickListener());
        }

        View moreButton = buttonBarView.findViewById(de.talnolor.common.R.id.image_map_flyout_train_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(new RouteDetailsClickListener());
        }

        MapScreenConfig mapConfig = mapScreen.mapConfiguration;
        // The button stays visible when the map or live-map config is absent. It is hidden only
        // when the live-map config asks to hide route details.
        ViewUtilsKt.setVisibleSimple(moreButton, !(mapConfig != null && mapConfig.getLiveMap() != null && mapScreen.mapConfiguration.getLiveMap().getHideRouteDetailsButton()));

        View followViewButton = buttonBarView.findViewById(de.talnolor.common.R.id.button_map_flyout_livemap_train_position);
        if (followViewButton != null) {
            // The follow button works only with 3D train following; otherwise it is removed from
            // the layout with GONE.
            if (followModeController.followTrain3D) {
                followViewButton.setOnClickListener(new FollowModeClickListener());
            } else {
                followViewButton.setVisibility(View.GONE);
            }
        }

        // Load the journey route once if the live map is configured to show it automatically
        if (mapData == null && !routeLoading && hasAutoShowRoute()) {
            HttpRequest networkUtils = HttpRequest.getInstance(context);
            Identifier info = flyoutItem.vehicle.getInfo();
            RouteCallback routeCallback = new RouteCallback();
            // Only an info of type HciTextRef can be loaded. For any other type no task runs and
            // routeLoading stays false.
            AsyncTask task = info instanceof HciTextRef ? new RouteLoader(networkUtils.client, info, routeCallback) : null;
            if (task != null) {
                task.execute();
                routeLoading = true;
            }
        }
        else if (mapData != null && !hasAutoShowRoute()) {
            mapScreen.removeMapData(mapData);
        }
        else if (mapData != null) {
            mapScreen.addMapData(mapData);
        }

        // Fills the stop rows during construction, so the expanded view already has content when
        // it is first shown.
        updateStopLines();
    }

    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType()
    {
        return TalnolorDataTypes.FlyoutType.JOURNEY;
    }

    @Override
    public View getHeaderView()
    {
        return headerView;
    }

    @Override
    public View getExpandedView()
    {
        // Without station infos, no expanded part is offered and updateStopLines leaves
        // contentView unfilled.
        return (hasStationInfos()) ? contentView : null;
    }

    @Override
    public boolean hasContent()
    {
        return hasPrevAndNextStop;
    }

    @Override
    public View getBottomView()
    {
        return buttonBarView;
    }

    /**
     * Marks this vehicle as the selected one by its info key, then defers centring until the map
     * component reports that it has loaded.
     */
    @Override
    public void onLifecycleChanged(LifecycleOwner lifecycleOwner)
    {
        BasicMapScreen mapScreen = this.mapScreen;
        Part vehicle = flyoutItem.vehicle;
        LiveMapController mapModeController = mapScreen.mapModeManager;
        // A missing mode manager ends here with a NullPointerException instead of continuing
        // without a selection.
        if (mapModeController == null) {
            throw null;
        }
        mapModeController.selectedId = vehicle.getInfo().getKey();

        this.mapScreen.mapComponent.runWhenMapIsLoaded(this::centerOnTrain);
    }

    /**
     * Turns off and clears the live-map selection and removes any drawn route. It then records
     * whether follow mode was on, so centerOnTrain can restore it on the next open. The camera
     * controller keeps this vehicle as its target.
     */
    @Override
    public void onClosed(boolean animate) {
        super.onClosed(animate);

        LiveMapController mapModeController = this.mapScreen.mapModeManager;
        mapModeController.selectionActive = false;
        mapModeController.clearSelection();

        if (mapData != null) {
            this.mapScreen.removeMapData(mapData);
        }

        this.wasFollowMode = this.followModeController.isFollowing();
        this.followModeController.setTarget(flyoutItem.vehicle);
    }

    /**
     * Sets the selected id to this vehicle's key again and refreshes the stop rows from the
     * vehicle's current stops.
     */
    @Override
    public void onDestroy() {
        BasicMapScreen mapScreen = this.mapScreen;
        Part vehicle = flyoutItem.vehicle;
        LiveMapController mapModeController = mapScreen.mapModeManager;
        if (mapModeController == null) {
            throw null;
        }
        mapModeController.selectedId = vehicle.getInfo().getKey();

        updateStopLines();
    }

    /**
     * Returns false when the map configuration or its live-map section is absent; hasStationInfos
     * and the more-button visibility use the same null checks.
     */
    public final boolean hasAutoShowRoute() {
        MapScreenConfig mapConfig = mapScreen.mapConfiguration;
        return mapConfig != null && mapConfig.getLiveMap() != null && mapScreen.mapConfiguration.getLiveMap().getAutoShowRoute();
    }

    /**
     * show resumes following the vehicle. update moves the camera to it once, using the product's
     * minimum zoom, which is 0 when no product was found.
     */
    public void centerOnTrain() {
        if (wasFollowMode) {
            followModeController.show(flyoutItem.vehicle);
        } else {
            followModeController.update(flyoutItem.vehicle, minZoom);
        }
    }

    public final boolean hasStationInfos() {
        MapScreenConfig mapConfig = mapScreen.mapConfiguration;
        return mapConfig != null && mapConfig.getLiveMap() != null && mapScreen.mapConfiguration.getLiveMap().getStationInfos();
    }

    public final void updateStopLines() {
        // With station infos off, this returns before touching any view, so hasPrevAndNextStop
        // keeps its last value, which is false on a fresh flyout.
        if (!hasStationInfos()) {
            return;
        }

        Navigable vehicle = flyoutItem.vehicle;
        // The previous stop comes from getDestination2 and the next from getStart. Either may be
        // null, which hides that row.
        Stopover prevStop = vehicle.getDestination2();
        Stopover nextStop = vehicle.getStart();

        View flyout = hasStationInfos() ? contentView : null;

        ViewUtilsKt.setVisibleSimple(flyout.findViewById(de.talnolor.common.R.id.view_train_flyout_prev_stop_line), prevStop != null);
        ViewUtilsKt.setVisibleSimple(flyout.findViewById(de.talnolor.common.R.id.view_train_flyout_next_stop_line), nextStop != null);
        // The divider appears only when both rows do. For example, a present previous stop with a
        // null next stop gives one row and no divider.
        ViewUtilsKt.setVisibleSimple(flyout.findViewById(de.talnolor.common.R.id.view_train_flyout_divider_line), prevStop != null && nextStop != null);

        hasPrevAndNextStop = prevStop != null && nextStop != null;

        if (prevStop != null) {
            TextView prevStopNameTextView = (TextView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_prev_stop_name);
            String stopName = prevStop.getLocation().getName();
            if (prevStopNameTextView != null) {
                prevStopNameTextView.setText(stopName);
            }

            // A negative time counts as none. With scheduled -1 and realtime -1, the departure
            // label and time are hidden. If either value is 0 or above, they show, unless the stop
            // hides its departure.
            boolean hasTime = !prevStop.isDepartureTimeHidden() && (prevStop.getDepartureTime() >= 0 || prevStop.getRealtimeDepartureTime() >= 0);
            TextView departureTextView = (TextView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_prev_stop_dep);
            ViewUtilsKt.setVisibleSimple(departureTextView, hasTime);
            StopTimeView stopTimeView = (StopTimeView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_prev_stop_time);
            ViewUtilsKt.setVisibleSimple(stopTimeView, hasTime);
            if (stopTimeView != null && hasTime) {
                stopTimeView.setStop(prevStop, true);
            }
            // The spoken description joins the stop name and time text. It is set only when all
            // three views exist.
            if (prevStopNameTextView != null && departureTextView != null && stopTimeView != null) {
                prevStopNameTextView.setContentDescription(context.
                        getResources().getString(de.talnolor.common.R.string.haf_descr_map_flyout_previous_stop, prevStopNameTextView.getText(), stopTimeView.getText()));
            }
        }

        if (nextStop != null) {
            TextView nextStopNameTextView = (TextView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_next_stop_name);
            String stopName = nextStop.getLocation().getName();
            if (nextStopNameTextView != null) {
                nextStopNameTextView.setText(stopName);
            }

            // Arrival counts as present when it is not hidden and either getArrivalDelay or
            // getArrivalTime is 0 or more.
            boolean hasTime = !nextStop.isArrivalTimeHidden() && (nextStop.getArrivalDelay() >= 0 || nextStop.getArrivalTime() >= 0);
            TextView arrivalTextView = (TextView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_next_stop_arr);
            ViewUtilsKt.setVisibleSimple(arrivalTextView, hasTime);
            StopTimeView arrivalTimeTextView = (StopTimeView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_next_stop_arr_time);
            ViewUtilsKt.setVisibleSimple(arrivalTimeTextView, hasTime);
            // Unlike the previous-stop row, the arrival time view is filled even when hidden. The
            // flag passed is false here and true for the departure views.
            if (arrivalTimeTextView != null) {
                arrivalTimeTextView.setStop(nextStop, false);
            }

            // The departure is hidden when configured to show only one time and it equals the arrival
            boolean hasDepartureTime = !nextStop.isDepartureTimeHidden() && (nextStop.getDepartureTime() >= 0 || nextStop.getRealtimeDepartureTime() >= 0);
            // With the config flag on and an arrival shown, the departure is hidden only if all
            // three pairs match: getArrivalDelay with getDepartureTime, getArrivalTime with
            // getRealtimeDepartureTime, and the two cancel flags. A single difference, such as
            // times 600 and 610, shows both times.
            boolean showDeparture = hasDepartureTime && (!hasTime ||
                    !MainConfig.instance.getBoolean("STOP_DISPLAY_ONLY_ONE_TIME_IF_THE_SAME", false) ||
                    nextStop.getArrivalDelay() != nextStop.getDepartureTime() ||
                    nextStop.getArrivalTime() != nextStop.getRealtimeDepartureTime() ||
                    nextStop.isCancelled() != nextStop.isDepartureCancelled());
            ViewUtilsKt.setVisibleSimple((TextView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_next_stop_dep), showDeparture);
            StopTimeView depTimeView = (StopTimeView) flyout.findViewById(de.talnolor.common.R.id.textview_train_flyout_next_stop_dep_time);
            ViewUtilsKt.setVisibleSimple(depTimeView, showDeparture);
            // Filled regardless of showDeparture, so the view holds the stop even while hidden.
            if (depTimeView != null) {
                depTimeView.setStop(nextStop, true);
            }

            // The next-stop description uses only the arrival time text, not the departure.
            if (nextStopNameTextView != null && arrivalTextView != null && arrivalTimeTextView != null) {
                nextStopNameTextView.setContentDescription(context.getResources().
                        getString(de.talnolor.common.R.string.haf_descr_map_flyout_next_stop, nextStopNameTextView.getText(), arrivalTimeTextView.getText()));
            }
        }
    }

    @Override
    public Fragment getFragment()
    {
        // No fragment is supplied; the flyout works only through its header, expanded and bottom
        // views.
        return null;
    }

    public class FollowModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            // When following, update is called at minZoom and the tap is logged as disabling
            // follow mode; otherwise show is called. The button's selected state and the
            // notification reflect the new mode.
            if (followModeController.isFollowing()) {
                followModeController.update(flyoutItem.vehicle, minZoom);
                Webbug.trackEvent("mapflyout-followmode-disabled");
                mapScreen.showNotification(de.talnolor.common.R.string.haf_descr_map_pursuit_off);
                view.setSelected(false);
            } else {
                followModeController.show(flyoutItem.vehicle);
                mapScreen.showNotification(de.talnolor.common.R.string.haf_descr_map_pursuit_on);
                view.setSelected(true);
                Webbug.trackEvent("mapflyout-followmode-enabled");
            }
        }
    }

    public class RouteCallback implements ResultListener
    {
        @Override
        public void onFailure(Part part)
        {
            // Adds the journey's map data only if a load is still pending and auto-show is still
            // configured. routeLoading is cleared in either case, while onSuccess only clears it.
            if (routeLoading && hasAutoShowRoute()) {
                mapData = mapScreen.addJourneyMapData(part, true);
            }
            routeLoading = false;
        }

        @Override
        public void onSuccess(RequestError requestError)
        {
            routeLoading = false;
        }
    }

    public class RouteDetailsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The navigator's current screen is used as the origin only when debug is enabled and
            // a screen exists; otherwise the map screen is used.
            BaseFragment screen = mapView.getNavigator().getCurrentScreen();
            if (!app.common.AppUtils.debugEnabled || screen == null) {
                screen = mapScreen;
            }
            JourneyDetailsScreen journeyDetailsScreen =
                    new JourneyDetailsScreen(mapView, screen, flyoutItem.vehicle, null);
            mapView.getNavigator().navigateTo(journeyDetailsScreen, screen, 7);
            Webbug.trackEvent("mapflyout-routedetails-pressed");
        }
    }
}
