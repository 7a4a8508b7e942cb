package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.core.AppComponents;
import app.map.overlay3.LocationItem;
import app.map.overlay3.PointItem;
import app.ui.base.BaseFragment;
import core.shared.request.input.InputCallback;
import core.shared.ui.TabDefinition;
import core.shared.ui.input.config.ConnectionInputConfig;
import core.shared.ui.input.config.LocationHistoryConfig;
import core.shared.ui.input.config.LocationInputConfig;
import core.shared.ui.input.config.RelationInputConfig;
import core.shared.ui.input.config.StationTableInputConfig;
import core.shared.ui.input.screen.ConnectionHistoryScreen;
import core.shared.ui.input.screen.HistoryListScreen;
import core.shared.ui.input.screen.LocationInputScreen;
import core.shared.ui.input.screen.StationTableHistoryScreen;
import core.shared.ui.input.screen.StoredConnectionScreen;
import map.listener.EmptyMapEventListener;

import de.talnolor.common.R;

import java.util.List;

/**
 * The tabs under a request form (history, favourites, map, nearby, ...): each tab shows its
 * screen, and a location picked in a tab goes to the panel's callback. Views given inside the
 * panel in a layout are shown above the tabs. The subclasses say which tabs there are and track
 * which tab is shown.
 */
public abstract class QuickInputPanel extends TabHostView {

    /** Selects tabs of the panel, showing the tab's screen even when it is the current tab. */
    public static class TabPanelHelper {
        public final TabHostView tabHost;

        public TabPanelHelper(TabHostView tabHost) {
            this.tabHost = tabHost;
        }

        public void selectTab(int index) {
            if (index < 0 || tabHost.tabs == null || index >= tabHost.tabs.size()) {
                return;
            }
            if (tabHost.getCurrentTab() != index) {
                tabHost.setCurrentTab(index);
            } else {
                tabHost.showScreen(index);
            }
        }
    }

    /** Told of the locations picked in the tabs. */
    public InputCallback callback;
    public final TabPanelHelper tabPanelHelper = new TabPanelHelper(this);
    private OnTabChangeListener panelTabChangeListener;

    public QuickInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTabChangeListener(tag -> {
            trackTabDisplayed(true);
            if (panelTabChangeListener != null) {
                panelTabChangeListener.onTabChanged(tag);
            }
        });
    }

    /** Tracks that the current tab is shown; isTabSelectAction is set when the user chose it. */
    public abstract void trackTabDisplayed(boolean isTabSelectAction);

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // the first child is the tab host's own column; views of the layout go above the tabs
        if (getChildCount() > 1 && getChildAt(0) instanceof LinearLayout) {
            LinearLayout column = (LinearLayout) getChildAt(0);
            int index = 0;
            while (getChildCount() > 1) {
                View child = getChildAt(1);
                removeViewAt(1);
                column.addView(child, index++, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        panelTabChangeListener = listener;
    }

    /** How the tabs show: title and icon. */
    public TabProvider getTabContainer() {
        return TabType.ICON_TEXT;
    }

    /** Shows the tabs; the screens of history tabs get the panel's callback. */
    @Override
    public void setTabDefinitions(List<TabDefinition> definitions) {
        if (definitions != null) {
            for (TabDefinition definition : definitions) {
                if (definition.screen instanceof HistoryListScreen && ((HistoryListScreen<?>) definition.screen).callback == null) {
                    ((HistoryListScreen<?>) definition.screen).callback = callback;
                }
            }
        }
        super.setTabDefinitions(definitions);
        if (tabs != null && !tabs.isEmpty()) {
            trackTabDisplayed(false);
        }
    }

    /** Shows the tabs' screens through another fragment manager (after the host's view was made anew). */
    public void attachFragmentManager(FragmentManager fragmentManager) {
        setup(getTabContainer(), fragmentManager);
    }

    /** Builds the tabs anew and shows the current tab's screen. */
    public void refresh() {
        setTabDefinitions(null);
    }

    /** Reads the tabs' entries anew; with track set, the current tab counts as shown again. */
    public void updateTabs(boolean track) {
        if (tabs != null) {
            for (TabDefinition definition : tabs) {
                if (definition.screen instanceof HistoryListScreen) {
                    ((HistoryListScreen<?>) definition.screen).refilter();
                }
            }
        }
        if (track) {
            trackTabDisplayed(false);
        }
    }

    /** Puts the focus into the current tab's input field, with the keyboard if asked. */
    public void requestInputFocus(boolean showKeyboard) {
        BaseFragment screen = getCurrentScreen();
        if (screen instanceof LocationInputScreen) {
            ((LocationInputScreen) screen).requestInputFocus(showKeyboard);
        }
    }

    /** The trip history tab ("cr"). */
    public static void addConnectionTab(AppComponents components, List<TabDefinition> tabs, boolean favoritesOnly,
                                        boolean favoritesFirst, ConnectionInputConfig config) {
        tabs.add(new TabDefinition("cr", R.string.haf_history_title_connection, de.talnolor.android.R.drawable.haf_ic_connection,
                new ConnectionHistoryScreen(components, config.navigator, favoritesOnly, favoritesFirst, -1)));
    }

    /** The favourite trips tab ("rel"); with history set the other trips follow the favourites. At most limit entries, unless negative. */
    public void addRelationTab(AppComponents components, List<TabDefinition> tabs, boolean history, int limit, RelationInputConfig config) {
        tabs.add(new TabDefinition("rel", R.string.haf_history_title_relation, de.talnolor.android.R.drawable.haf_ic_filter_favorite,
                new ConnectionHistoryScreen(config.components, config.components.getNavigator(), !history, true, limit)));
    }

    /** The saved trips tab ("cro"). */
    public void addStoredConnectionTab(AppComponents components, List<TabDefinition> tabs) {
        tabs.add(new TabDefinition("cro", R.string.haf_history_title_stored_connection, de.talnolor.android.R.drawable.haf_ic_connection,
                new StoredConnectionScreen(components)));
    }

    /** The location input tab ("loc"), over the location history. */
    public LocationInputScreen addLocationTab(AppComponents components, List<TabDefinition> tabs, boolean favoritesOnly,
                                              LocationInputConfig config, boolean withHistory, LocationHistoryConfig historyConfig) {
        LocationInputScreen screen = new LocationInputScreen(config, false, favoritesOnly || !withHistory, withHistory ? historyConfig : null);
        tabs.add(new TabDefinition("loc", R.string.haf_history_title_location, de.talnolor.android.R.drawable.haf_loc_addr, screen));
        return screen;
    }

    /** The stop input tab ("st"), over the stops of the location history. */
    public LocationInputScreen addStationTab(AppComponents components, List<TabDefinition> tabs, boolean favoritesOnly, LocationInputConfig config) {
        LocationInputScreen screen = new LocationInputScreen(config, true, favoritesOnly, null);
        tabs.add(new TabDefinition("st", R.string.haf_history_title_station, de.talnolor.android.R.drawable.haf_loc_stop, screen));
        return screen;
    }

    /** The board history tab ("sth"). */
    public static void addStationTableTab(AppComponents components, List<TabDefinition> tabs, boolean favoritesOnly, StationTableInputConfig config) {
        tabs.add(new TabDefinition("sth", R.string.haf_history_title_stationtable, de.talnolor.android.R.drawable.haf_loc_stop,
                new StationTableHistoryScreen(config.components, favoritesOnly, true, -1)));
    }

    /** The favourite boards tab ("strel"); with history set the other boards follow the favourites. At most limit entries, unless negative. */
    public void addStationRelationTab(AppComponents components, List<TabDefinition> tabs, boolean history, int limit, RelationInputConfig config) {
        tabs.add(new TabDefinition("strel", R.string.haf_history_title_relation, de.talnolor.android.R.drawable.haf_ic_filter_favorite,
                new StationTableHistoryScreen(config.components, !history, true, limit)));
    }

    /** Takes a location chosen on the map tab to the panel's callback, as the start. */
    public class InputMapListener extends EmptyMapEventListener {
        @Override
        public void onItemSelected(PointItem item) {
            if (item instanceof LocationItem && ((LocationItem) item).location != null && callback != null) {
                callback.onLocationSelected(((LocationItem) item).location, 100);
            }
        }
    }
}
