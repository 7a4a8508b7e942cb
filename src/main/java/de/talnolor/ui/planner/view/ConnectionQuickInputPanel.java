/*
 * Builds the tabs of the trip planner's quick input panel. setup and setupWithStoredTabs read
 * CONN_REQUEST_HISTORY_TABS from AppConfig and turn each name into a tab, while
 * setupWithCombinedConnectionDeparture installs only the connection tab. Every path stores the
 * callback, runs the base setup on the tab container, and then hands the finished list to
 * setTabDefinitions. trackTabDisplayed reports the shown tab to Webbug.
 */
package de.talnolor.ui.planner.view;

import android.content.Context;
import android.util.AttributeSet;

import app.util.AppUtils;
import static app.common.AppUtils.debugEnabled;
import app.core.AppComponents;
import app.core.AppConfig;
import core.shared.request.input.InputCallback;
import core.shared.ticket.TicketScreen;
import core.shared.ui.TabDefinition;
import core.shared.ui.dragdrop.screen.DragAndDropCallback;
import core.shared.ui.dragdrop.screen.DragAndDropScreen;
import app.dragdrop.ralnevik.RalneVikViewModel;
import core.shared.ui.input.config.ConnectionInputConfig;
import core.shared.ui.input.config.LocationHistoryConfig;
import core.shared.ui.input.config.LocationInputConfig;
import core.shared.ui.input.config.RelationInputConfig;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.QuickInputPanel;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectionQuickInputPanel extends QuickInputPanel {

    public ConnectionQuickInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void trackTabDisplayed(boolean isTabSelectAction) {
        // Tracks every user tab selection, and otherwise only when AppUtils.matchesRequestSource
        // accepts the current tab tag for CONN_REQUEST_HISTORY_TABS; the event's type is the
        // mapped tag.
        if (isTabSelectAction || AppUtils.matchesRequestSource("CONN_REQUEST_HISTORY_TABS", getCurrentTabTag())) {
            Webbug.trackEvent("tripplanner-tab-displayed", new Webbug.KeyValue("type", AppUtils.mapRequestSource(getCurrentTabTag())));
        }
    }

    /**
     * Appends a drag-and-drop tab. Each call creates a fresh RalneVikViewModel and screen, and
     * the callback is wrapped in a DragAndDropCallback.
     */
    public final void addDragAndDropTab(List<TabDefinition> tabs, InputCallback callback) {
        RalneVikViewModel viewModel = new RalneVikViewModel(getContext());
        DragAndDropScreen dragAndDropScreen = new DragAndDropScreen();
        dragAndDropScreen.viewModel = viewModel;
        dragAndDropScreen.callback = new DragAndDropCallback(callback);
        tabs.add(new TabDefinition("drag_and_drop", R.string.haf_history_title_drag_and_drop, de.talnolor.android.R.drawable.haf_ic_drag_and_drop, dragAndDropScreen));
    }

    /**
     * Appends at most one ticket tab; nothing is appended while debugEnabled is set.
     */
    public final void addTicketTab(AppComponents app, List<TabDefinition> tabs, boolean bestPriceOnly) {
        if (debugEnabled) {
            return;
        }
        TicketScreen fragment = new TicketScreen(app, !bestPriceOnly);
        // With bestPriceOnly the TicketScreen was built with false and is listed as topseller;
        // otherwise it was built with true and is listed as favorites.
        if (bestPriceOnly) {
            tabs.add(new TabDefinition("htd_topseller", R.string.haf_ticket_topseller, de.talnolor.android.R.drawable.haf_ic_ticket, fragment));
        } else {
            tabs.add(new TabDefinition("htd_favorites", R.string.haf_ticket_favorites, de.talnolor.android.R.drawable.haf_ic_ticket, fragment));
        }
    }

    public void setup(AppComponents components, FragmentManager fm, InputCallback callback) {
        // Passing null tabs makes the tab list come from configuration.
        setupWithStoredTabs(components, fm, callback, null);
    }

    /**
     * Sets up the panel with only a connection input tab.
     *
     * @param components The AppComponents that will be used by the input fragments.
     * @param fm         Passed on to the panel's setup.
     * @param callback   The callback for the input tabs.
     */
    public void setupWithCombinedConnectionDeparture(AppComponents components,
                                                     FragmentManager fm,
                                                     InputCallback callback) {
        // Same order as setupWithStoredTabs: the callback is stored before the base setup, and
        // tabs are handed over only after it.
        this.callback = callback;
        super.setup(getTabContainer(), fm);

        List<TabDefinition> tabs = new ArrayList<>();
        // The flags and config match the CONNECTION entry of setupWithStoredTabs, so both paths
        // build the connection tab alike.
        QuickInputPanel.addConnectionTab(components, tabs, false, true, new ConnectionInputConfig(components.getNavigator(), components));

        setTabDefinitions(tabs);
    }

    /**
     * Sets up the panel with the given tabs or, if none are given, with the tabs configured under CONN_REQUEST_HISTORY_TABS.
     *
     * @param components the App Components
     * @param fm         passed on to the panel's setup
     * @param callback   callback for the creation of tab-Fragments
     * @param tabs       if provided, these tabs are used. If null, the tabs are read from the configuration
     */
    public void setupWithStoredTabs(AppComponents components,
                                    FragmentManager fm,
                                    InputCallback callback,
                                    List<TabDefinition> tabs) {
        this.callback = callback;
        super.setup(getTabContainer(), fm);

        // if tabs is != null, they are used instead of the configured tabs
        if (tabs != null) {
            setTabDefinitions(tabs);
        } else {
            List<TabDefinition> configuredTabs = new ArrayList<>();
            // Tabs follow the configured order; unknown names match no case and are skipped, a
            // repeated name adds its tab again, and an empty array yields an empty tab list.
            for (String tabName : AppConfig.instance.getStringArray("CONN_REQUEST_HISTORY_TABS", "")) {
                switch (tabName) {
                    case "CONNECTION":
                        QuickInputPanel.addConnectionTab(components, configuredTabs, false, true, new ConnectionInputConfig(components.getNavigator(), components));
                        break;
                    case "MAP":
                        // The map tab is left out entirely while debugEnabled is set.
                        if (!app.common.AppUtils.debugEnabled) {

                            BasicMapScreen mapFragment = null;
                            // With an expanding request map no screen is built, yet the map tab is
                            // still added with a null fragment.
                            if (!AppConfig.instance.isRequestExpandingMap()) {
                                mapFragment = new BasicMapScreen("picker", components, null);
                                mapFragment.mapListeners.add(new QuickInputPanel.InputMapListener());
                                mapFragment.useMapFlyout = false;
                                mapFragment.mapComponent.setInfoWindowEnabled(true);
                                // The overview buttons mask comes from preferences and defaults to
                                // 0 when unset.
                                mapFragment.overviewButtonsMask = MainConfig.instance.preferences.getInt("MAP_INPUT_OVERVIEW_BUTTONS_MASK", 0);
                                mapFragment.setMapOffset(callback, 100, 200);
                            }
                            configuredTabs.add(new TabDefinition("map", R.string.haf_title_stationlist_map, de.talnolor.android.R.drawable.haf_ic_map, mapFragment));
                        }
                        break;
                    case "LOCATION":
                        // The location tab gets both an input config and a history config, each
                        // built with the same callback.
                        addLocationTab(components, configuredTabs, false, new LocationInputConfig(components, callback), true, new LocationHistoryConfig(callback));
                        break;
                    case "RELATION":
                        addRelationTab(components, configuredTabs, false, -1, new RelationInputConfig(components));
                        break;
                    case "STORED_CONNECTION":
                        addStoredConnectionTab(components, configuredTabs);
                        break;
                    case "TICKET_FAVORITES":
                        // The two ticket names differ only in bestPriceOnly, which picks the tab
                        // tag, title and screen flag in addTicketTab.
                        addTicketTab(components, configuredTabs, false);
                        break;
                    case "TICKET_TOPSELLER":
                        addTicketTab(components, configuredTabs, true);
                        break;
                    case "DRAG_AND_DROP":
                        addDragAndDropTab(configuredTabs, callback);
                        break;
                }
            }
            // Called even when no configured name matched, which leaves the panel with an empty
            // tab list.
            setTabDefinitions(configuredTabs);
        }
    }
}
