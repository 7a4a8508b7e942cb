/*
 * When run, selects a tab of the combined screen's tab host, provided that the host and its tab
 * list both exist.
 */
package app.connection.overview;

import android.widget.TabHost;

import core.shared.ui.TabDefinition;

import de.talnolor.ui.view.TabHostView;

import java.util.List;

public final class TabSelectRunnable implements Runnable {
    public final CombinedConnectionDepartureScreen owner;
    public final int tabIndex;

    public TabSelectRunnable(CombinedConnectionDepartureScreen combinedConnectionDepartureScreen, int i) {
        this.owner = combinedConnectionDepartureScreen;
        this.tabIndex = i;
    }

    @Override
    public final void run() {
        TabHostView tabHostView = this.owner.tabHost;
        List<TabDefinition> list;
        Integer tabCount;
        // A missing host or tab list leaves the count null, and then no tab is selected.
        if (tabHostView != null && (list = tabHostView.tabs) != null) {
            tabCount = list.size();
        } else {
            tabCount = null;
        }
        // The index is checked against the tab count with >=, so with 3 tabs any index from 0 to 3
        // reaches setCurrentTab.
        if (tabCount != null && tabCount.intValue() >= this.tabIndex) {
            TabHost host = this.owner.tabHost;
            host.setCurrentTab(this.tabIndex);
        }
    }
}
