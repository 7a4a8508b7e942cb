/*
 * Builds the map view shown during route guidance: it inflates a layout, swaps a stub for a padded
 * default map content, and hosts a start/stop/resume button and a ViewPager of route cards.
 * attachNavigation wires in a NavigationManager once: it registers a status listener, loads the
 * route's markers, zooms the map and builds the pager. Navigation events flow back through
 * NavigationStatusListener, which reloads the route and markers and moves the pager to the card
 * covering the current section, while RouteLiveData feeds section and stop progress to the card
 * fragments. Page selections flow the other way: a user swipe pauses an active navigation and
 * moves the map to that page, and the ignoreNextChange flag keeps page changes made by
 * syncPagerPosition from pausing it. bind has to run before attachNavigation, onShow or
 * moveMapToSection, since they call into mapScreen without a null check.
 */
package app.navigation.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.core.AppConfig;
import app.permission.PermissionHost;
import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.connection.ConnectionRequest;
import app.hci.util.HciUtils;
import app.map.api.MapOptions;
import app.livemap.MapModeController;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.MarkerLayer;
import app.navigation.RouteNavigationManager;
import app.navigation.StopNavigationCallback;
import app.navigate.NavigateCardList;
import app.navigate.NavigateCardModel;
import app.navigate.NavigationCardModel;
import app.navigate.NavigateCardView;
import app.navigate.NavigationProgress;
import app.navigate.NavigationSectionCard;
import app.navigate.StartCardFragment;
import app.navigate.StartCardModel;
import app.navigate.WalkCardFragment;
import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.NavigationManager;
import c.a.f0.navigation.PausedTask;
import c.a.speech.UtteranceSpeaker;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.view.BasicMapContent;
import de.talnolor.maps.view.DefaultMapContent;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CirclePageIndicator;

import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Its fields are public and shared with the inner listeners and the adapter, which read and write
 * them directly.
 */
public class NavigationMapContent extends BasicMapContent {
    /**
     * Set only by bind. updateMapData is a no-op while it is null.
     */
    public BasicMapScreen mapScreen;
    /**
     * Kept so that the start branch of ResumeClickListener can pass it to
     * NavigationManager.initialize.
     */
    public PermissionHost presenter;

    /**
     * Once set, it is never replaced, because attachNavigation returns early on any later call.
     */
    public NavigationManager navigation;
    /**
     * Filled from the navigation's connection when the navigation is shown, by setRoute, or by the
     * status listener on event ordinal 18.
     */
    public Connection route;
    /**
     * setRoute resets this to null, so a route set that way is started without request settings.
     */
    public ConnectionRequest routeSettings;
    // the map data of the current route
    public MarkerLayer mapData;

    /**
     * Its own navigation field is used for both adding and removing the listener, so registration
     * stays on the manager it was built for.
     */
    public NavigationStatusListener statusListener;
    /**
     * Created by the first setupPager call and then reused, so later pager rebuilds do not add a
     * second listener.
     */
    public PageChangeListener pageListener;

    /**
     * Stays null when the layout has no stub. In that case getMapView returns null and bind skips
     * forwarding.
     */
    public BasicMapContent defaultContent;
    public Button resumeButton;
    public ViewPager cardPager;

    /**
     * Replaced by a new adapter on every setupPager call, so it is null until the first one.
     */
    public RoutePagerAdapter pagerAdapter;

    /**
     * Whether the content should display the active navigation. True when the navigation mode is
     * BACKGROUND; once a route is set, the navigation also has to be active.
     */
    public boolean showNavigation = AppConfig.instance.getNavigationMode() == MainConfig.NavigationMode.BACKGROUND;

    public NavigationMapContent(Context context) {
        super(context);
        Context c = this.getContext();
        // attachToRoot is true, so the inflated views become children of this view, and the
        // findViewById calls below find them.
        LayoutInflater.from(c).inflate(R.layout.haf_view_navigate_map_content, this, true);

        ViewStub defaultContentStub = this.findViewById(de.talnolor.common.R.id.stub_navigation_default_content);
        // Only when the stub exists is a DefaultMapContent created. Otherwise the map view and its
        // padding are skipped.
        if (defaultContentStub != null) {
            this.defaultContent = new DefaultMapContent(this.getContext());

            // additional padding so the map is not covered by the navigation cards
            Resources res = this.getContext().getResources();
            int left = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_default_map_content_padding_left_additional);
            int top = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_default_map_content_padding_top_additional);
            int right = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_default_map_content_padding_right_additional);
            // bottom is the height the collapsed card pager takes: card height plus indicator
            // height. For example, 120 px plus 24 px gives 144 px.
            int bottom = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_card_collapsed_height_default) + res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_card_indicator_height);

            // The extra bottom padding is added on top of the pager height. With 16 px extra and
            // the 144 px above, 160 px is added to the existing bottom padding.
            final int paddingBottom = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_default_map_content_padding_bottom_additional) + bottom;
            // Each side adds to the view's existing padding instead of replacing it.
            this.defaultContent.setPadding(
                    this.defaultContent.getPaddingLeft() + left, this.defaultContent.getPaddingTop() + top,
                    this.defaultContent.getPaddingRight() + right, this.defaultContent.getPaddingBottom() + paddingBottom );
            final ViewGroup parent = (ViewGroup) defaultContentStub.getParent();
            // The child index is read before removal, so that the map content takes the stub's
            // exact place and layout params in the parent.
            final int currentIndex = parent.indexOfChild(defaultContentStub);
            parent.removeView(defaultContentStub);
            parent.addView(this.defaultContent, currentIndex, defaultContentStub.getLayoutParams());
        }

        this.resumeButton = this.findViewById(de.talnolor.common.R.id.button_nav_resume);

        this.cardPager = this.findViewById(de.talnolor.common.R.id.navigation_swipe);
    }

    @Override
    public RelativeLayout getMapView() {
        // Returns the swapped-in default content, which is null if the stub was absent.
        return this.defaultContent;
    }

    @Override
    public int getBottomOverlayHeight() {
        // No bottom overlay height is reported. The card area is kept clear through the padding
        // added in the constructor and the map padding set by the screen.
        return 0;
    }

    /**
     * Disables the button until the next updateResumeButton call turns it back on.
     */
    public static void disableResumeButton(NavigationMapContent nmc) {
        nmc.resumeButton.setEnabled(false);
    }

    /**
     * Binds the default map content to the given map screen and remembers the screen
     *
     * @param mapScreen    the BasicMapScreen wrapping the map view
     * @param controller   the map mode controller
     * @param mapType      the map configuration
     */
    @Override
    public void bind(BasicMapScreen mapScreen, MapModeController controller, MapScreenConfig mapType) {
        // The map screen is remembered even when there is no default content, because pager and
        // map calls need it.
        if (this.defaultContent != null)
            this.defaultContent.bind(mapScreen, controller, mapType);
        this.mapScreen = mapScreen;
    }

    /**
     * Attaches the default button- and pager-behavior to the given active NavigationManager
     *
     * @param registry   the screen that hosts the navigation
     * @param navigation the active NavigationManager
     */
    public void attachNavigation(PermissionHost registry, NavigationManager navigation) {
        // Only the first manager is taken. Later calls, even with another manager, change nothing.
        if (this.navigation != null)
            return;
        this.navigation = navigation;
        this.presenter  = registry;

        // resume button
        this.resumeButton.setOnClickListener(new ResumeClickListener(navigation));
        // listen to navigation status changes and update the button accordingly
        this.statusListener = new NavigationStatusListener(navigation);
        // The listener is registered whether or not the navigation is shown, which is why
        // onDetachedFromWindow removes it unconditionally.
        this.statusListener.navigation.addListener(this.statusListener);
        // The button is hidden here unless showNavigation is set.
        this.updateResumeButton();

        // Only when the navigation is shown does the content take over the manager's route and
        // parameters. Otherwise route keeps whatever setRoute stored.
        if (this.showNavigation) {
            navigation.addListener(this.statusListener);
            this.route = navigation.connection;
            this.routeSettings = navigation.routeParams;
        }
        // add map data for route
        this.updateMapData(false);
        // zoom map to the route data
        if (this.mapScreen != null && this.mapData != null)
            this.mapScreen.zoomToMapDataWithItem(this.mapData, false, null);
        // set up pager
        this.setupPager();
        // Runs after setupPager, so both the adapter and pageListener exist when the pager is
        // moved.
        this.syncPagerPosition();
        // After the trip has started, the map is centred on the page whose range covers the
        // manager's current section. Before that, page 0 is used, which moveMapToSection treats as
        // the departure stop.
        this.moveMapToSection(navigation.hasTripStarted() ? this.pagerAdapter.findPageForIndex(((RouteNavigationManager)navigation).currentSection) : 0);
    }

    public void resumeNavigation() {
        // Acts only after a swipe has paused the navigation, which sets resumeRequested. onHide
        // posts this.
        if (this.navigation != null && this.navigation.resumeRequested) {
            this.navigation.resumeNavigation();
        }
    }

    public final void syncPagerPosition() {
        // Skips syncing while the user has paused the navigation, so the page they swiped to stays
        // put.
        if (!this.showNavigation || this.pagerAdapter == null || this.navigation == null || this.navigation.resumeRequested)
            return;
        final int position = this.navigation.hasTripStarted() ?
                this.pagerAdapter.findPageForIndex(((RouteNavigationManager) this.navigation).currentSection) : 0;
        // The flag is set only when the page really changes. ViewPager fires no onPageSelected for
        // the same item, so setting the flag anyway would swallow the next real swipe.
        if (position != this.cardPager.getCurrentItem()) {
            this.pageListener.ignoreNextChange = true;
            this.cardPager.setCurrentItem(position);
        }
    }

    public void setRoute(Connection connection) {
        // The comparison uses the old route, before it is overwritten. connection must be non-null
        // because equals is called on it.
        boolean routeChanged = !connection.equals(this.route);
        this.route = connection;
        // Request settings belong to the previous route, so they are dropped.
        this.routeSettings = null;
        this.showNavigation = AppConfig.instance.getNavigationMode() == MainConfig.NavigationMode.BACKGROUND;
        // showNavigation is recomputed as BACKGROUND mode AND an attached manager AND active. For
        // example, BACKGROUND mode with no attached manager gives false, and the next
        // updateResumeButton hides the button.
        this.showNavigation = this.showNavigation && this.navigation != null && this.navigation.active;
        if (this.pagerAdapter != null) {
            this.pagerAdapter.updateRoute(this.route);
            // The pager jumps to the first card only for a different route that yields at least
            // one card, so resetting the same route keeps the current page.
            if (routeChanged && this.pagerAdapter.getCount() > 0)
                this.cardPager.setCurrentItem(0, true);
        }
    }

    public final void setupPager() {
        // The RouteLiveData inside is built from navigation, which may still be null when onShow
        // runs before attachNavigation. RouteLiveData handles that null.
        this.pagerAdapter = new RoutePagerAdapter(this.mapScreen.getChildFragmentManager(), this.navigation, this.mapScreen);
        this.cardPager.setAdapter(this.pagerAdapter);
        if (this.pageListener == null)
            this.cardPager.addOnPageChangeListener(this.pageListener = new PageChangeListener());
        CirclePageIndicator indicator = findViewById(de.talnolor.common.R.id.navigation_page_indicator);
        // The indicator is re-bound to the pager at its current item after each adapter swap.
        indicator.setViewPager(this.cardPager, this.cardPager.getCurrentItem());
        // Without a route, the adapter has no sections and shows zero pages.
        if (this.route != null)
            this.pagerAdapter.updateRoute(this.route);
    }

    public void updateMapData(boolean zoomToLegs) {
        if (this.mapScreen == null)
            return;
        // The previous markers are removed before new ones are added, so only one route layer is
        // on the map.
        if (this.mapData != null)
            this.mapScreen.removeMapData(this.mapData);
        if (this.route != null)
            this.mapData = this.mapScreen.addMapDataForItem(this.route);
        // true centres on page 0, which moveMapToSection turns into the departure stop at zoom 16.
        if (zoomToLegs)
            this.moveMapToSection(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after the view is attached again, pairing with the unconditional removal on
        // detach. This happens only while the navigation is shown and the map is bound.
        if (this.showNavigation && this.mapScreen != null && this.statusListener != null)
            this.statusListener.navigation.addListener(this.statusListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed whether or not the navigation is shown, as attachNavigation registers it either way.
        if (this.statusListener != null)
            this.statusListener.navigation.removeListener(this.statusListener);
    }

    /**
     * The label follows the manager's flags. Not started shows start, started and active shows
     * stop, and started but inactive (for example after a swipe pause) shows resume.
     */
    public final void updateResumeButton() {
        if (!this.showNavigation || this.navigation == null)
            this.resumeButton.setVisibility(View.GONE);
        else {
            this.resumeButton.setVisibility(View.VISIBLE);
            // Re-enables the button that disableResumeButton turned off after a click.
            this.resumeButton.setEnabled(true);
            if (this.navigation.started) {
                if (this.navigation.active) {
                    this.resumeButton.setText(de.talnolor.common.R.string.haf_navigate_stop);
                    this.resumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haf_ic_navigate_stop, 0, 0, 0);
                } else {
                    this.resumeButton.setText(de.talnolor.common.R.string.haf_navigate_resume);
                    this.resumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haf_ic_navigate_continue, 0, 0, 0);
                }
            } else {
                this.resumeButton.setText(de.talnolor.common.R.string.haf_navigate_start);
                this.resumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haf_ic_navigate_start, 0, 0, 0);
            }
        }
    }

    @Override
    public void onShow() {
        this.updateResumeButton();
        // set up the pager later, unless the screen is gone by then
        this.post(() -> {
            // The pager is rebuilt on each show so that the cards reflect the current route, and
            // the pager is then moved to the navigation's section.
            if (!this.mapScreen.isAdded())
                return;
            this.setupPager();
            this.syncPagerPosition();
        });
    }

    @Override
    public void onHide() {
        // Posted, so it runs after the hide finishes. A navigation paused by swiping is resumed
        // once the content is hidden.
        this.post(this::resumeNavigation);
    }

    /**
     * sectionNr is a pager page index. The page's card supplies the leg index to show.
     */
    public final void moveMapToSection(int sectionNr) {
        this.mapScreen.setSelectionPoint(null);
        // Page 0, or a pager without cards, yields -1, which selects the departure stop instead of
        // a leg.
        int legIndex = this.pagerAdapter.sections == null || sectionNr == 0 ? -1 : this.pagerAdapter.sections.cards.get(sectionNr).sectionIndex;
        // move to start of connection
        if (legIndex < 0) {
            if (this.route != null) {
                MapOptions options = new MapOptions();
                options.setEnabled(true);
                options.setMinZoom(0.0f);
                options.setMaxZoom(0.0f);
                // A single departure point is shown at default zoom 16.
                options.setDefaultZoom(16.0f);
                options.points = new GeoPoint[]{this.route.getDepartureStop().getLocation().getPoint()};
                this.mapScreen.applyMapRequest(options);
            }
        }
        // fit the map to the leg
        else if (this.route != null) {
            // The leg index comes from the card's sectionIndex, not from the page number.
            Leg leg = this.route.getSection(legIndex);
            ArrayList<GeoPoint> pointList = new ArrayList<GeoPoint>();
            // The leg's route polyline is used when present. Otherwise the map is fitted to just
            // its departure and arrival stops.
            if (leg.getRoute() != null)
                pointList.addAll(leg.getRoute().getPoints());
            else {
                pointList.add(leg.getDepartureStop().getLocation().getPoint());
                pointList.add(leg.getArrivalStop().getLocation().getPoint());
            }
            MapOptions options = new MapOptions();
            options.setEnabled(true);
            options.setMinZoom(0.0f);
            options.setMaxZoom(0.0f);
            options.points = pointList.toArray(new GeoPoint[0]);
            this.mapScreen.applyMapRequest(options);
        }
    }

    /**
     * Turns the route into one page per NavigateCardList card and creates a fragment for each page
     * from the card's model type.
     */
    public static class RoutePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * Held weakly and passed as is to WalkCardFragment, so the pages do not keep the screen
         * alive.
         */
        public final WeakReference<BasicMapScreen> mapScreenRef;
        public final RouteLiveData routeData;
        public final Context context;
        /**
         * The list of cards that are represented by the pager.
         */
        public NavigateCardList sections;

        public RoutePagerAdapter(androidx.fragment.app.FragmentManager supportFragmentManager, NavigationManager navigation, BasicMapScreen mapScreen) {
            super(supportFragmentManager);
            // Each adapter gets its own RouteLiveData, which all card lists built by updateRoute
            // share.
            this.routeData = new RouteLiveData(navigation);
            this.mapScreenRef = new WeakReference<>(mapScreen);
            this.context = mapScreen.getContext();
        }

        // number of pages
        @Override
        public int getCount() {
            // This is 0 until updateRoute has built the sections.
            return this.sections == null ? 0 : this.sections.cards.size();
        }

        // fragment for the page at the given position
        @Override
        public Fragment getItem(int position) {
            if (this.sections == null)
                return null;
            // The model type picks the fragment: start card, navigation card or section card. Any
            // other model gets null.
            NavigateCardModel card = this.sections.cards.get(position);
            if (card instanceof StartCardModel)
                return new StartCardFragment((StartCardModel) card);
            if (card instanceof NavigationCardModel)
                return new NavigateCardView((NavigationCardModel) card);
            if (card instanceof NavigationSectionCard)
                return new WalkCardFragment((NavigationSectionCard) card, this.mapScreenRef);
            return null;
        }

        // -2 (POSITION_NONE): pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            // Because of this, the notifyDataSetChanged call in updateRoute replaces every page
            // fragment instead of keeping stale cards.
            return -2;
        }

        /**
         * Returns the first card whose range from getSectionPosition to getCardPosition includes
         * sectionNr, or -1 when none does or there are no cards. For example, with ranges [0,0],
         * [1,3] and [4,4], section 2 gives page 1.
         */
        public int findPageForIndex(int sectionNr) {
            int page = -1;
            if (this.sections != null) {
                final int size = this.sections.cards.size();
                for (int index = 0; index < size; ++index) {
                    NavigateCardModel card = this.sections.cards.get(index);
                    int sectionStart = card.getSectionPosition(), sectionEnd = card.getCardPosition();
                    if (sectionStart <= sectionNr && sectionEnd >= sectionNr) {
                        page = index;
                        break;
                    }
                }
            }
            return page;
        }

        public void updateRoute(Connection section) {
            // A new card list is built on every call, so cards never carry over from an earlier
            // route.
            this.sections = new NavigateCardList(this.context, section, this.routeData);
            // the pages have changed
            this.notifyDataSetChanged();
        }

        // no state is saved
        @Override
        public Parcelable saveState() {
            // Returning null means no page fragment state is restored. Pages are always rebuilt
            // from the sections.
            return null;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The previous scroll state, used to spot a drag followed by settling.
         */
        public int scrollState;
        /**
         * Set by syncPagerPosition just before it moves the pager, and cleared at the end of
         * onPageSelected, so it covers exactly one selection.
         */
        public boolean ignoreNextChange = false;
        /**
         * True from drag-then-settle until settle-then-idle, which marks a selection as made by a
         * swipe.
         */
        public boolean swipeTracked = false;

        // page scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // page selected: pauses a running navigation unless the change came from the navigation itself
        @Override
        public void onPageSelected(int position) {
            // Only selections not made by syncPagerPosition can pause the navigation.
            if (!ignoreNextChange) {
                NavigationMapContent content = NavigationMapContent.this;
                if (content.showNavigation) {
                    NavigationManager navigation = content.navigation;
                    if (navigation != null) {
                        // Holds the manager's lock while checking active and switching it to
                        // paused, so the check and the pause happen as one step.
                        synchronized (navigation) {
                            if (navigation.active) {
                                // Queued utterances are cleared, and 500 ms of silence is played
                                // with queue mode 0 (QUEUE_FLUSH), which also cuts off the speech
                                // playing now.
                                if (((RouteNavigationManager) navigation).speaker != null) {
                                    UtteranceSpeaker speaker = ((RouteNavigationManager) navigation).speaker;
                                    speaker.queue.clear();
                                    TextToSpeech textToSpeech = speaker.tts;
                                    if (textToSpeech != null)
                                        textToSpeech.playSilence(500L, 0, null);
                                }
                                ((RouteNavigationManager) navigation).superCalled = false;
                                RouteNavigationManager routeNavigation = (RouteNavigationManager) navigation;
                                // Tracking is paused, the refresh timer cancelled and the paused
                                // state updated before the flags below mark the pause.
                                routeNavigation.pauseTracking();
                                routeNavigation.refreshTimer.cancel();
                                routeNavigation.updatePausedState();
                                routeNavigation.superCalled = true;
                                if (!routeNavigation.superCalled) {
                                    navigation.stopNavigation(false);
                                    throw new NavigationManager.NotCalledException("super.onPauseNavigation() wurde nicht aufgerufen!");
                                }
                                // With resumeRequested set, syncPagerPosition stops moving pages
                                // and the click listener takes the resume branch. active false
                                // makes updateResumeButton show resume.
                                navigation.resumeRequested = true;
                                navigation.active = false;
                                // Each registered listener gets a PausedTask posted to the main
                                // thread. The lock on the list stops it changing during the loop.
                                synchronized (navigation.listeners) {
                                    for (NavigationListener listener : navigation.listeners)
                                        AppUtils.runOnMainThread(new PausedTask(navigation, listener));
                                }
                            }
                        }
                    }
                }
            }
            // Only swipes are tracked, not programmatic or tapped selections.
            if (swipeTracked)
                Webbug.trackEvent("navigation-card-swiped");
            // The map follows every selection, including those made by syncPagerPosition.
            moveMapToSection(position);
            ignoreNextChange = false;
        }

        // scroll state changed
        @Override
        public void onPageScrollStateChanged(int state) {
            // a drag followed by settling is a swipe
            if (this.scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING)
                swipeTracked = true;
                // settling finished
            else if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE)
                swipeTracked = false;
            // Stored after the checks, so the next call compares against this state.
            this.scrollState = state;
        }
    }

    /**
     * Keeps the pager and button in step with the manager it was built for.
     */
    public class NavigationStatusListener implements NavigationListener {
        public final NavigationManager navigation;

        public NavigationStatusListener(NavigationManager r) {
            this.navigation = r;
        }

        @Override
        public void onProgress(int sectionNr, int stopNr) {
            // Each progress report may move the pager to the page of the new current section.
            syncPagerPosition();
        }

        @Override
        public boolean onEvent(NavigationEvent eventType) {
            // The switch uses the enum's ordinal. Ordinal 18 has no break, so after reloading the
            // route, markers and cards it falls into 19's pager resync.
            switch (eventType.ordinal()) {
                case 18:
                    // take over the navigation's current route, then resync the pager
                    NavigationMapContent.this.route = this.navigation.connection;
                    NavigationMapContent.this.updateMapData(false);
                    NavigationMapContent.this.routeSettings = this.navigation.routeParams;
                    if (NavigationMapContent.this.pagerAdapter != null)
                        NavigationMapContent.this.pagerAdapter.updateRoute(NavigationMapContent.this.route);
                case 19:
                    syncPagerPosition();
                default:
                    break;
            }

            // Whatever the event, the button is refreshed afterwards.
            NavigationMapContent.this.updateResumeButton();
            return true;
        }
    }

    /**
     * One button with three actions: resume after a swipe pause, stop (with confirmation) a
     * started navigation, or start a new one.
     */
    public class ResumeClickListener implements OnClickListener {
        public final NavigationManager navigation;

        public ResumeClickListener(NavigationManager navigation) {
            this.navigation = navigation;
        }

        @Override
        public void onClick(View v) {
            // The resume branch applies only while a swipe pause is pending.
            if (this.navigation.resumeRequested) {
                Webbug.trackEvent("navigation-resumed");
                // The map is moved to the page on screen before resuming. The button stays
                // disabled until a status event refreshes it.
                NavigationMapContent.this.moveMapToSection(NavigationMapContent.this.cardPager.getCurrentItem());
                NavigationMapContent.disableResumeButton(NavigationMapContent.this);
                this.navigation.resumeNavigation();
                // The pager is then resynced. syncPagerPosition skips only while resumeRequested
                // is still set on the manager.
                NavigationMapContent.this.syncPagerPosition();
            } else {
                // navigation running: ask before stopping it
                if (this.navigation.started) {
                    // Stopping happens only from onConfirm. Cancelling the dialog changes nothing.
                    HciUtils.showStopNavigationDialog(NavigationMapContent.this.getContext(), false, new StopNavigationCallback() {
                        @Override
                        public void onConfirm() {
                            Webbug.trackEvent("navigation-stopped");
                            NavigationMapContent.disableResumeButton(NavigationMapContent.this);
                            // The button is disabled before stopNavigation(true) is called on the
                            // manager.
                            ResumeClickListener.this.navigation.stopNavigation(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                // not started yet: start the navigation
                else if (NavigationMapContent.this.route != null && !HciUtils.isPast(NavigationMapContent.this.route)) {
                    // A start needs a route that HciUtils.isPast does not report as past.
                    // Otherwise the click does nothing.
                    Webbug.trackEvent("navigation-started");
                    NavigationMapContent.disableResumeButton(NavigationMapContent.this);
                    // Starts with the current route, its settings (null after setRoute) and the
                    // host stored by attachNavigation.
                    this.navigation.initialize(NavigationMapContent.this.route, NavigationMapContent.this.routeSettings, NavigationMapContent.this.presenter);
                }
            }
        }
    }

    /**
     * Holds the trip progress as section and stop indices. It listens to the manager only while it
     * has active observers.
     */
    public static class RouteLiveData extends MutableLiveData<NavigationProgress> {
        public final NavigationManager navigation;
        public final NavigationListener listener;

        public RouteLiveData(NavigationManager navigation) {
            this.navigation = navigation;
            this.listener = new RouteRefreshListener(this);
            // A value is set in the constructor, so the first observer gets one immediately.
            this.updateValue();
        }

        // observed: listen to the navigation
        @Override
        public void onActive() {
            if (this.navigation != null) this.navigation.addListener(this.listener);
            // Recomputed on activation because callbacks were not received while inactive.
            this.updateValue();
        }

        // no longer observed: stop listening
        @Override
        public void onInactive() {
            if (this.navigation != null) this.navigation.removeListener(this.listener);
        }

        public final void updateValue() {
            // Without a manager, the value is (not started, 0, 0). Otherwise the indices are read
            // through a cast to RouteNavigationManager.
            this.setValue(this.navigation == null ?
                    new NavigationProgress(false, 0, 0)
                    : new NavigationProgress(this.navigation.hasTripStarted(), ((RouteNavigationManager) this.navigation).currentSection, ((RouteNavigationManager) this.navigation).currentStop));
        }
    }
}
