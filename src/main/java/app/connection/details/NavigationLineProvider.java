/*
 * Supplies the expanded views for one transport section and links their perl views into the shared
 * progress manager. updateViews works as a state machine over state. While isEmpty2 is false and
 * the section is not attached, the first call shows a loading placeholder and a later call leaves
 * no views. Otherwise the placeholder's perl view is withdrawn and, when isEmpty2 is true, one
 * IVNavigationLineView is built per stop. LineClickListener shows the points of a tapped stop on a
 * map.
 */
package app.connection.details;

import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.common.PerlProgressManager;
import app.common.ViewUtilsKt;
import app.common.WalkProduct;
import app.core.AppComponents;
import app.core.MapController;
import app.push.subscription.Connection;
import app.push.subscription.TransportSection;
import app.map.api.MapOptions;
import app.livemap.MarkerController;
import app.map.overlay2.MarkerLayer;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.ui.view.IVNavigationLineView;
import de.talnolor.ui.view.LoadingLineView;
import de.talnolor.ui.view.ProductLineView;
import de.talnolor.ui.view.perl.PerlView;

import java.util.ArrayList;
import java.util.List;
import app.core.TalnolorBaseActivity;

public class NavigationLineProvider extends SectionViewProvider {

    /**
     * The perl view shown while the navigation line is loading.
     */
    public PerlView perlView;

    /**
     * Starts COLLAPSED; once LOADED, updateViews returns at once and keeps the existing views.
     */
    public LoadState state = LoadState.COLLAPSED;
    /**
     * When true, updateViews keeps whatever views exist and leaves state unchanged.
     */
    public boolean disabled;

    /**
     * The class to manage the navigation line as well as the perl view to display it.
     *
     * @param components      The parent components
     * @param con             The current connection.
     * @param sectionPosition The position of a section
     * @param pm              An instance of PerlProgressManager
     * @param searchListener  A listener used inside the views
     */
    public NavigationLineProvider(AppComponents components, Connection con, int sectionPosition,
                                  PerlProgressManager pm, ProductLineView.PartialSearchListener searchListener) {
        super(components, con, sectionPosition, pm, searchListener);
        if (!(con.getSection(sectionPosition) instanceof TransportSection)) {
            throw new IllegalArgumentException(
                    "IVNavigationViewProvider requires IVConSection!");
        }
    }

    @Override
    public List<View> getViews(ViewGroup parent) {
        // Refreshes first so the returned list matches the current load state; it is the same
        // views list that updateViews mutates.
        updateViews();
        return views;
    }

    @Override
    public List<View> getCollapsedViews(ViewGroup parent) {
        // Navigation line does not display in collapsed information view
        return new ArrayList<>();
    }

    @Override
    public void updateViews() {
        // Created before the early return so getViews still gets a non-null list for disabled or
        // loaded providers.
        if (views == null) {
            views = new ArrayList<>();
        }

        if (disabled || state == LoadState.LOADED) {
            return;
        }

        TransportSection section = ((TransportSection) leg);
        // Branch taken while isEmpty2 is false and the section is not attached.
        if (!section.isEmpty2() && !section.isAttached()) {
            // We are collapsed or still loading
            if (state == LoadState.COLLAPSED) {
                // First call in this branch: a LoadingLineView placeholder at the minimum line
                // height replaces any existing views.
                LoadingLineView llv = new LoadingLineView(components.getContext());
                llv.setMinimumHeight(components.getContext().getResources().getDimensionPixelSize(
                        R.dimen.haf_min_conn_line_height));

                views.clear();
                views.add(llv);

                // Kept in the field so the loaded branch can later remove this same view from the
                // progress manager.
                perlView = llv.perlView;
                perlView.setColor(WalkProduct.create(context, leg).getSortKey());
                perlView.setLineStyle(section.getOrigin().getLineStyle());
                progressManager.insertView(perlView, anchorView, -1, -1);
                state = LoadState.LOADING;
            } else {
                // A second call while still in this branch (state LOADING) drops the placeholder
                // and ends as LOADED with no views, so later calls return early even if the
                // section changes afterwards.
                views.clear();
                state = LoadState.LOADED;
            }
        } else {
            // We are loaded.
            boolean removed = progressManager.views.remove(perlView);
            if (removed) {
                progressManager.rangesCurrent = false;
            }
            views.clear();
            if (section.isEmpty2()) {
                // One line per navigation element
                PerlView lastViewInserted = anchorView;
                for (int i = 0; i < section.getStops().size(); i++) {
                    IVNavigationLineView nl = new IVNavigationLineView(components.getContext());
                    nl.setShowBottomDivider(context.getResources()
                            .getBoolean(R.bool.haf_dividers_enabled));
                    ViewUtilsKt.setClickableViewBackground(nl);
                    // Each listener captures the stop index i, which selects the points shown on
                    // the map.
                    nl.setOnClickListener(new LineClickListener(i));
                    nl.setNavigationElement(section, section.getStops().get(i),
                            "NavigationElement", WalkProduct.create(context, leg).getSortKey());
                    views.add(nl);
                    progressManager.insertView(nl.perlView, lastViewInserted, -1, -1);
                    lastViewInserted = nl.perlView;
                }
            }
            // Also reached with no line views when isEmpty2 is false but the section is attached.
            state = LoadState.LOADED;
        }
    }

    /**
     * Moves from COLLAPSED to LOADING to LOADED, or from COLLAPSED straight to LOADED when the
     * first call already takes the loaded branch.
     */
    public enum LoadState {
        COLLAPSED, LOADING, LOADED
    }

    /**
     * Inner class so it can read leg, connection and components of the enclosing provider; index
     * is a position within section.getStops().
     */
    public class LineClickListener implements View.OnClickListener {
        public int index;

        public LineClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (leg instanceof TransportSection) {
                GeoPoint[] points =
                        AppUtils.getNavigationSectionPoints(((TransportSection) leg), index);
                // Without a point array for this index there is nothing to show, so the tap is
                // ignored.
                if (points == null) {
                    return;
                }
                GeoPoint startPoint =
                        AppUtils.getStartPoint(((TransportSection) leg), index);
                // With the debug flag set, the points are added as a layer to the existing map
                // controller, centered on the start point, and no new screen is opened.
                if (app.common.AppUtils.debugEnabled) {
                    MapController mapController = components.getMapController();
                    MapOptions mapOptions = new MapOptions();
                    mapOptions.setEnabled(false);
                    mapOptions.points = points;
                    mapController.addLayer(mapOptions);
                    if (startPoint != null) {
                        mapController.centerOn(startPoint);
                    }
                } else {
                    BaseFragment currentScreen = components.getNavigator().getTopScreen(true);
                    // Otherwise a new map screen is built on top of the current top screen, given
                    // the connection's data and the points, and then navigated to forward.
                    BasicMapScreen screen = new BasicMapScreen(null, components, currentScreen);
                    MarkerLayer markerLayer = screen.addMapDataForItem(connection);

                    MapOptions mapOptions = new MapOptions();
                    mapOptions.setEnabled(false);
                    mapOptions.points = points;
                    screen.applyMapRequest(mapOptions);

                    // The flyout for this section is shown only when that config key is true; it
                    // defaults to false.
                    if (MainConfig.instance2.getBoolean("QUICK_WALK_DIRECTIONS_CONNECTION_DETAILS", false)) {
                        screen.showFlyoutForItem(connection, leg, markerLayer, false);
                    }

                    // The footwalk update needs both a start point and a selection manager on the
                    // new screen; if either is null it is skipped.
                    if (startPoint != null) {
                        MarkerController markerController = screen.selectionManager;
                        if (markerController != null) {
                            markerController.updateFootwalk(startPoint);
                        }
                    }

                    components.getNavigator().navigateTo(screen, currentScreen, TalnolorBaseActivity.MODE_FORWARD);
                }
            }
        }
    }
}
