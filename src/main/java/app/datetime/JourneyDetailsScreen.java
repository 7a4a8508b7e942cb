/*
 * Shows one journey part and switches a single child container between a stop list, driven by
 * JourneyDetailsFragment, and a map screen that is built on first use. The constructor wires the
 * details controller, the back action and three menu actions. onCreateView inflates the layout
 * once and binds its buttons; it then either loads the full route from the network or lets the
 * controller refresh. The shared flags isMapShown and isFullscreen decide which child is shown and
 * which menu entries act or show. A route loaded in the background replaces the part field, and
 * the views are then refreshed on the main thread.
 */
package app.datetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseFragment;
import app.ui.base.MenuAction;
import app.core.AppComponents;
import app.core.AppConfig;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Part;
import app.push.subscription.Stopover;
import app.callback2.ResultListener;
import app.talnolor.journey.HciTextRef;
import app.talnolor.journey.Journey;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.map.overlay2.MarkerLayer;
import app.push.net.HttpRequest;
import app.request.task.RouteLoader;
import app.fenlaza.StationTableOverviewFragment;
import app.fenlaza.MessageLevel;
import app.search.RequestType;
import app.search.SearchRequest;
import app.connection.search.Configurable;
import app.core.journey.JourneyHolder;
import app.util.AppUtils;
import app.common.ViewUtilsKt;

import de.talnolor.app.MainConfig;
import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.app.menu.actions.SimpleMenuAction;
import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.JourneyDetailsImageView;
import de.talnolor.ui.view.JourneyDirectionView;

import app.hci.util.HciUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.core.TalnolorBaseActivity;

public class JourneyDetailsScreen extends BaseFragment {

    /**
     * Inflated once in onCreateView and reused on every later call; createContentView returns it,
     * so it is null until the first onCreateView.
     */
    public ViewGroup rootView;

    /**
     * May be null, in which case onCreateView only marks the controller as refreshing;
     * JourneyLocationListener.onFailure replaces it with the loaded part.
     */
    public Part part;

    public View takeAsTrainButton;
    public View useAsDepartureButton;
    public View offlineText;

    /**
     * Created by the first showMap call and kept until onDestroy, so later map switches reuse the
     * same screen and its journey layer.
     */
    public BasicMapScreen mapScreen;

    /**
     * While true, the map and list menu actions do nothing; showFragment sets it from its argument
     * and setupResumedState clears it.
     */
    public boolean isFullscreen;
    /**
     * True when the last fragment given to showFragment was a BasicMapScreen; onCreateView reads
     * it to restore the map after the view is rebuilt.
     */
    public boolean isMapShown;

    public BaseFragment parentScreen;
    public JourneyDetailsFragment detailsController;


    /**
     * Layer added by handleMapScreen, kept so it can be removed before a new layer is added or
     * when a map screen attaches.
     */
    public MarkerLayer mapData;
    public SimpleMenuAction mapMenuAction;
    public SimpleMenuAction listMenuAction;
    public MenuAction refreshAction;
    public JourneyDetailsImageView imageView;
    public JourneyDirectionView directionView;


    public JourneyDetailsScreen(AppComponents components, BaseFragment parentScreen, Part part, Stopover currentStop) {
        super(components);
        this.parentScreen = parentScreen;
        this.part = part;
        // The controller gets this screen and a host listener, through which it reports data
        // changes and fullscreen state and asks for the map.
        this.detailsController = new JourneyDetailsFragment(components, part, currentStop, this,
                new JourneyDetailsDetailsListener());


        this.detailsController.itemClickListener = createStopClickListener();

        setTitleText(getContext().getString(R.string.haf_title_journey_details));

        // onBackPressed
        backAction = () -> pushFragment(parentScreen);


        requestMenuSetup();

        // Acts only outside fullscreen; showMap builds the map screen on its first use and reuses
        // it afterwards.
        mapMenuAction = addSimpleMenuAction(R.string.haf_show_map, de.talnolor.android.R.drawable.haf_action_map, 0,
                () -> {
                    if ( !isFullscreen ) {
                        showMap();
                    }
                });

        // Puts the details controller back into the container without a fade, which also updates
        // the menu.
        listMenuAction = addSimpleMenuAction(R.string.haf_show_list, de.talnolor.android.R.drawable.haf_action_connection, 0,
                () -> {
                    if ( !isFullscreen ) {
                        showFragment(detailsController, true);
                    }
                });

        // While the map is shown, refresh does nothing; updateMenuVisibility also hides this
        // action in that state.
        refreshAction = new RefreshMenuAction( 5, () -> {
            if ( isMapShown ) {
                // ignore reload
            } else {
                detailsController.refresh();
            }
        });
        addMenuItem( refreshAction );


        // isMapShown is still false here, so this takes the list-mode branch: the list action is
        // hidden and refresh and map depend on config and controller readiness.
        updateMenuVisibility();

    }



    /**
     * Host callbacks handed to the details controller; each forwards to the outer screen, except
     * setFullscreen, which only stores the flag and leaves the menu unchanged.
     */
    public class JourneyDetailsDetailsListener implements JourneyDetailsFragment.JourneyDetailsHost {

        public void onDataChanged() {
            updateMenuVisibility();
        }

        public void updateMenuVisibility() {
            JourneyDetailsScreen.this.updateMenuVisibility();
        }

        public void setFullscreen(boolean fullscreen) {
            isFullscreen = fullscreen;
        }

        public void showMap() {
            JourneyDetailsScreen.this.showMap();
        }

    }

    /**
     * Does nothing until the screen is resumed; setupResumedState and the route loader's result
     * both queue it on the main thread.
     */
    public void refreshViews() {

        if (!resumed) {
            return;
        }

        if (directionView != null) {
            directionView.setJourney(part);
        }

        ViewUtilsKt.setVisibleSimple(takeAsTrainButton, canTakeAsMyTrain());

        // The offline text shows only when the part has realtime data and the configured search
        // method is not OFFLINE.
        ViewUtilsKt.setVisibleSimple(offlineText, hasLiveData() && MainConfig.INSTANCE.getSearchMethod() != MainConfig.SearchMethod.OFFLINE);

        ViewUtilsKt.setVisibleSimple(useAsDepartureButton, shouldShowUseAsDeparture());
    }


    /**
     * Returns the view built in onCreateView, or null before that has run.
     */
    @Override
    public View createContentView() {
        return rootView;
    }


    @Override
    public SearchRequest getTutorial() {
        return new SearchRequest(RequestType.JOURNEY_DETAILS);
    }


    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(getActivity(), "route-details");

        // Queued on the main thread after super.setupResumedState has run, since refreshViews
        // returns early while resumed is false.
        app.common.AppUtils.runOnMainThread(this::refreshViews);

        // Cleared on every resume so the map and list menu actions work again.
        isFullscreen = false;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once; on later calls only the choice of child fragment
        // further down runs again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_journey_details, container, false);
            directionView = rootView.findViewById(R.id.journey_details_head);

            imageView = rootView.findViewById(R.id.view_journey_details_image);
            takeAsTrainButton = rootView.findViewById(R.id.button_journey_details_take_as_my_train);
            useAsDepartureButton = rootView.findViewById(R.id.button_my_train_use_as_departure);
            offlineText = rootView.findViewById(R.id.text_offline);

            if ( takeAsTrainButton != null ) {
                // Records the part with JourneyHolder. When TRAININFO_TAKE_AS_MY_TRAIN_SETS_START
                // is true it opens a connection search from the first stop; otherwise it goes back
                // to the parent screen and pushes MyTrainFragment as the new root.
                takeAsTrainButton.setOnClickListener(view -> {
                    JourneyHolder.takeTrain(part);

                    if (AppConfig.getInstance().getBoolean("TRAININFO_TAKE_AS_MY_TRAIN_SETS_START", false) ) {
                        openMyTrain();
                    } else {
                        getNavigator().navigateTo(parentScreen, this, TalnolorBaseActivity.MODE_BACK);
                        getNavigator().push(new MyTrainFragment(appComponents, part), null, "my_train", TalnolorBaseActivity.MODE_ROOT);
                    }

                });
            }


            if( useAsDepartureButton != null )
                useAsDepartureButton.setOnClickListener(view -> openMyTrain());


            // Stays hidden unless the route loader later loads the first note of the part as an
            // image.
            ViewUtilsKt.setVisibleSimple(imageView, false);

            // Non-primary parts hide the summary first. A Journey is then fetched by its jid, with
            // the controller kept in refreshing state until the listener reports back. Any other
            // non-primary part is refreshed by the controller, and primary parts only update the
            // summary's visibility.
            if (part != null) { // part == null is handled in else block
                if (!part.isPrimary()) {
                    if ( directionView != null )
                        ViewUtilsKt.setVisibleSimple(directionView.summaryView, false);


                    if (part instanceof Journey) { // load part

                        detailsController.refreshing = true;
                        Journey journey = (Journey) part;
                        HttpRequest networkUtils = HttpRequest.getInstance(getContext());
                        JourneyLocationListener listener = new JourneyLocationListener();
                        HciTextRef ref = new HciTextRef(journey.journey.getJid());
                        // The RouteLoader reports its result to JourneyLocationListener.
                        new RouteLoader(networkUtils.client, ref, listener).execute(new Void[0]);
                    } else {
                        detailsController.refresh();
                    }
                } else {
                    updateDirectionVisibility();
                }
            } else {
                detailsController.refreshing = true;
            }
        }
        // Restores whichever child was shown before; fullscreen false means no fade, and the menu
        // is updated.
        if (isMapShown) {
            showMap();
        } else {
            showFragment(this.detailsController, false);
        }

        return rootView;
    }

    /**
     * Receives the RouteLoader result: onSuccess passes its RequestError on to the controller's
     * onSuccess, and onFailure receives the loaded Part.
     */
    public class JourneyLocationListener implements ResultListener {
        @Override
        public void onSuccess(RequestError error) {
            detailsController.onSuccess(error);
        }

        @Override
        public void onFailure(Part data) {
            // The loaded part replaces the one passed to the constructor. When it has notes and an
            // image view exists, the first note is loaded as an image and
            // detailsController.onFailure is not called here.
            part = data;

            if (data.getNotes().size() > 0 && imageView != null) {
                String image = data.getNotes().get(0);

                imageView.setImageLoadingCallback(new JourneyImageCallback(JourneyDetailsScreen.this));
                imageView.new ImageLoadTask().execute(new String[]{image});
            } else {
                detailsController.onFailure(data);
            }

            // refreshViews is queued on the main thread, while updateDirectionVisibility runs on
            // the thread that delivered the result.
            app.common.AppUtils.runOnMainThread(() -> refreshViews() );

            updateDirectionVisibility();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes the next showMap build a new map screen.
        mapScreen = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the child fragment is removed here; the mapScreen reference stays until onDestroy.
        if (mapScreen != null) {
            removeChildFragment(mapScreen);
        }
    }

    @Override
    public void onMapScreenAttached(BasicMapScreen mapScreen) {
        // Only removes the previous layer; handleMapScreen adds the new one.
        if (mapData != null) mapScreen.removeMapData(mapData);
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen mapScreen) {
        // For a non-primary part no new layer is added, mapData keeps its earlier value, and that
        // value decides the result.
        if (part == null) return false;

        if (mapData != null) mapScreen.removeMapData(mapData);

        if (part.isPrimary()) {
            mapData = mapScreen.addJourneyMapData(part, false);

            mapScreen.zoomToMapDataWithItem(mapData, true, null);
        }

        return mapData != null;
    }

    /**
     * The map screen is added as a child when it is the target and removed otherwise, before the
     * container content is replaced. The menu is updated only for non-fullscreen switches, so a
     * fullscreen switch leaves the menu entries as they were.
     */
    public final void showFragment(Fragment fragment, boolean fullscreen) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mapScreen != null) {
            if (fragment == mapScreen) {
                addChildFragment(mapScreen);
            } else {
                removeChildFragment(mapScreen);
            }
        }
        if (fullscreen) {
            ft.setCustomAnimations(de.talnolor.android.R.anim.haf_fade_in, de.talnolor.android.R.anim.haf_fade_out);
        }
        ft.replace(R.id.fragment_journeydetails, fragment);
        ft.commit();

        isFullscreen = fullscreen;
        isMapShown = fragment instanceof BasicMapScreen;
        if ( !fullscreen ) {
            updateMenuVisibility();
        }
    }

    public final void showMap() {
        if (mapScreen == null) {
            // Built with the part's journey layer and zoomed to it once; each later call reuses it
            // and only logs the screen view again.
            mapScreen = new BasicMapScreen(null, appComponents, this);
            MarkerLayer journeyData = mapScreen.addJourneyMapData(part, false);
            mapScreen.zoomToMapDataWithItem(journeyData, false, null);
        }

        Webbug.trackScreen(getActivity(), "map", new Webbug.KeyValue("type", "routedetails"));
        showFragment(mapScreen, false);
    }

    public boolean canTakeAsMyTrain() {
        // A missing setting or "0" hides the button. A null part also hides it.
        if (AppConfig.instance.preferences.getString("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "0").equals("0")) return false;

        if (part == null) return false;

        //only for primary parts:
        if (!part.isPrimary()) return false;

        // only with a date
        return part.getAllStops().getDate() != null;
    }

    public boolean shouldShowUseAsDeparture() {
        return false ;
    }


    /**
     * Expects a non-null part whenever directionView exists; the summary shows only for non-null,
     * non-empty summary text.
     */
    public final void updateDirectionVisibility() {
        if ( this.directionView != null ) {
            boolean isVisible = part.getSummary() != null && !part.getSummary().isEmpty();
            ViewUtilsKt.setVisibleSimple(this.directionView.summaryView, isVisible);
        }
    }

    /**
     * In map mode only the list action shows. In list mode, the map action shows only when
     * JOURNEY_DETAILS_MAP_COMMAND (default true) is on, the controller is ready and AppUtils.DEBUG
     * is false. For example, flag true, ready and DEBUG false makes it visible.
     */
    public final void updateMenuVisibility() {
        if (isMapShown) {
            mapMenuAction.setVisible(false);
            refreshAction.setVisible( false );
            listMenuAction.setVisible(true);
        } else {
            refreshAction.setVisible( AppConfig.instance.isHybridOrButtonRefresh() && canRefresh() );

            mapMenuAction.setVisible( !AppConfig.instance.getBoolean("JOURNEY_DETAILS_MAP_COMMAND", true) || !detailsController.isReady() || AppUtils.DEBUG ? false : true);
            listMenuAction.setVisible(false);
        }
    }



    /**
     * Needs a non-null part with at least one stop; the first stop's location serves both as the
     * request's start and as its first constructor argument.
     */
    public final void openMyTrain() {

        ConnectionRequest r = new ConnectionRequest(part.getAllStops().getStop(0).getLocation(), null, null);
        r.part = part;
        r.start = part.getAllStops().getStop(0).getLocation();

        Configurable.ConnectionSearchBuilder builder = new Configurable.ConnectionSearchBuilder(appComponents);
        builder.request = r;
        builder.requestCode = 200;
        builder.start(getNavigator(), null, false);
    }

    /**
     * True only for a non-null primary part whose stop list is a JourneyInfo that reports realtime
     * data.
     */
    public boolean hasLiveData() {
        return this.part != null && this.part.isPrimary() && this.part.getAllStops() instanceof app.talnolor.journey.JourneyInfo && ((app.talnolor.journey.JourneyInfo) this.part.getAllStops()).hasRealtime();
    }

    /**
     * For example, live data with offline data enabled gives false; no live data and a search
     * method other than OFFLINE gives true.
     */
    public boolean canRefresh() {
        return this.part != null && (!hasLiveData() || !AppConfig.instance.isOfflineDataEnabled())
                && AppConfig.instance.getSearchMethod() != MainConfig.SearchMethod.OFFLINE;
    }

    public JourneyDetailsFragment.ItemClickListener createStopClickListener() {
        return new JourneyDetailsFragment.ItemClickListener() {

            @Override
            public void onItemClick(Stopover stop, View element) {

                // Clicks do nothing when JOURNEY_DETAIL_STOPS_NOT_CLICKABLE is set or the stop is
                // null.
                boolean disabled = AppConfig.instance.getBoolean("JOURNEY_DETAIL_STOPS_NOT_CLICKABLE", false);
                if ( disabled ) return ;

                if (stop == null)
                    return;

                Location location = stop.getLocation();
                // With MAIN_MAST_SUPPORT on, the station table opens for the location's main mast
                // when it has one.
                if (AppConfig.instance.getBoolean("MAIN_MAST_SUPPORT", false)) {
                    if (location.getMainMast() != null) {
                        location = location.getMainMast();
                    }
                }

                Context ctx = getContext() ;

                TalnolorDateTime dateTime = null;

                // use real time first
                if ( stop.getArrivalDelay() > -1 ) {
                    // A value above -1 counts as present and is combined with the part's date as
                    // days since 1980. For example, an arrival value of -1 with departure 600
                    // gives TalnolorDateTime(days, 600). If the part has no date, the result is
                    // null.
                    dateTime = part.getAllStops().getDate() != null ? new TalnolorDateTime(part.getAllStops().getDate().daysSince1980(), stop.getArrivalDelay()) : null;
                } else if ( stop.getDepartureTime() > -1 ) {
                    dateTime = part.getAllStops().getDate() != null ? new TalnolorDateTime(part.getAllStops().getDate().daysSince1980(), stop.getDepartureTime()) : null;
                } else {
                    // When the stop has neither value, this setting (default true) chooses between
                    // null and a new TalnolorDateTime.
                    boolean requestNow = AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true);
                    if ( requestNow ) {
                        dateTime = null ;
                    } else {
                        dateTime = new TalnolorDateTime();
                    }
                }

                // Opens the station table for the chosen location and time as a forward navigation
                // from this screen.
                StationTableOverviewFragment f = HciUtils.createStationTableScreenForLocation(ctx, JourneyDetailsScreen.this, new StationTableOverviewFragment.StationTableTabs(null, MessageLevel.INFO), location, dateTime) ;
                appComponents.getNavigator().navigateTo(f, JourneyDetailsScreen.this, TalnolorBaseActivity.MODE_FORWARD);

            }
        };
    }

}
