/*
 * Full-screen map screen for route guidance that hosts a NavigationMapContent. In live mode it
 * binds the navigation service once attached and hands the manager both to the content and to the
 * activity's navigation banner. Otherwise a given route is shown without guidance, and its markers
 * are loaded on the main thread. A details menu action opens connection details for the content's
 * current route, reusing the originating fragment when it already shows that connection. Back
 * pushes the originating fragment.
 */
package app.navigation.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppUtils;
import app.push2.NullConnectionSet;
import app.core.AppComponents;
import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.TransportSection;
import app.connection.ConnectionRequest;
import app.hci.util.HciUtils;
import app.map.overlay.MapComponentCallbacks;
import app.map.overlay2.MarkerLayer;
import app.connection.overview.ConnectionDetailsFragment;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentRunnable;
import app.ui.base.MenuAction;

import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.navigation.view.NavigationBannerView;

public class NavigationMapScreen extends BasicMapScreen {
    /**
     * The fragment this screen was opened from. The back action returns to it and showDetails may
     * reuse it.
     */
    public final BaseFragment connection;
    public MenuAction detailsItem;

    public NavigationMapScreen(AppComponents components, BaseFragment connection) {
        // Live mode with no route: the route comes from the bound navigation.
        this(components, connection, null, true);
    }

    public NavigationMapScreen(AppComponents components, BaseFragment connection, Connection route, boolean isLive) {
        super(null, components, connection, new NavigationMapContent(components.getContext()), null, null, false);
        this.connection = connection;
        this.requestMenuSetup();
        // Back goes to the originating fragment by pushing it again.
        this.backAction = () -> this.pushFragment(connection);
        // Starts hidden. onStart shows it only when no flyout is open.
        this.detailsItem = this.addSimpleMenuAction(de.talnolor.common.R.string.haf_navigation_action_details, de.talnolor.android.R.drawable.haf_action_connection, 0, this::showDetails)
                .setVisible(false);
        this.setTitleText(this.getContext().getString(de.talnolor.common.R.string.haf_details_navigate));
        if (isLive) {
            // Deferred until the fragment is attached, because the callback needs requireActivity
            // to reach the banner.
            this.runWhenAttached(() -> {
                HciUtils.bindNavigationService(this, navigation -> {
                    ((NavigationMapContent) this.mapContent).attachNavigation(this, navigation);
                    // The activity's banner follows the running guidance on the other screens.
                    ((NavigationBannerView) requireActivity().findViewById(de.talnolor.android.R.id.navigation_banner)).bindNavigation(navigation);
                });
            });
        } else if (route != null) {
            ((NavigationMapContent) this.mapContent).setRoute(route);
            // Loads the route's markers and centres the map on page 0. It is posted to the main
            // thread, wrapped with this fragment.
            Runnable remainingWork = () -> {
                ((NavigationMapContent) this.mapContent).updateMapData(true);
            };
            AppUtils.runOnMainThread(new FragmentRunnable(this, remainingWork));
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        // Back navigation is refused here. The back action set in the constructor is used instead.
        return false;
    }

    @Override
    public MapCallbackHandler createFlyoutContent(Leg section) {
        // Only TransportSection legs are passed on. Any other leg gives the handler null.
        Leg sec = (section instanceof TransportSection) ? section : null;
        MapCallbackHandler result = new MapCallbackHandler(sec);
        result.listener = new MapDataListener();
        return result;
    }

    public final void showDetails() {
        if (this.mapContent instanceof NavigationMapContent) {
            // Disabled so that repeated taps do not navigate twice. onStart enables it again.
            this.detailsItem.setEnabled(false);
            Connection route = ((NavigationMapContent) this.mapContent).route;
            ConnectionRequest routeRequest = ((NavigationMapContent) this.mapContent).routeSettings;
            // The originating fragment is reused only if it is a ConnectionDetailsFragment for an
            // equal connection. Otherwise a new details fragment is built around the route and its
            // request settings.
            this.getNavigator().navigateTo(((this.connection instanceof ConnectionDetailsFragment) && ((ConnectionDetailsFragment) this.connection).getConnection().equals(route)) ? this.connection :
                    new ConnectionDetailsFragment(this.talnolorContext, this.connection, route, new NullConnectionSet(route, routeRequest), null, false),
                    this, 9);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // remove the margins around the map
        ViewGroup.LayoutParams layoutParams = this.mapContent.getLayoutParams();
        // The instanceof test already excludes null, so margins are cleared only for
        // margin-capable params.
        if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
            mlp.setMargins(0, 0, 0, 0);
        }

        this.mapContent.setTag(null);

        Resources res = this.getContext().getResources();
        // The bottom map padding equals the collapsed card height plus the indicator height, the
        // same sum the content uses for its own padding.
        int paddingBottom = res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_card_collapsed_height_default) + res.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_navigate_card_indicator_height);
        this.setMapPadding(0, 0, 0, paddingBottom);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.detailsItem.setEnabled(true);
        // The details action is shown only when no flyout is open, and only for the navigation
        // content.
        if (this.flyout == null && this.mapContent instanceof NavigationMapContent)
            this.detailsItem.setVisible(true);
    }

    public class MapDataListener implements MapComponentCallbacks {

        @Override
        public void schedule(int flags, Runnable what) {
            // nothing
        }

        @Override
        public void onAttached(MarkerLayer mapData) {
            // nothing
        }

        @Override
        public void onDetached(MarkerLayer mapData) {
            // put our own route back when map data was detached
            NavigationMapContent navigationMapContent = (NavigationMapContent) mapContent;
            // When map data is detached, the content's own route is applied again, which rebuilds
            // the cards and recomputes showNavigation.
            if (navigationMapContent != null && navigationMapContent.route != null)
                navigationMapContent.setRoute(navigationMapContent.route);
        }
    }

}
