/*
 * Screen whose content is a TabHostView inflated from the layout given as containerId and filled
 * by the tab provider with child fragments. Menu preparation and item selection go to the tab's
 * current screen when there is one, otherwise to the base class. Back pushes the parent screen.
 */
package app.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppComponents;
import app.ui.base.BaseFragment;

import de.talnolor.ui.view.TabHostView;

public class TabHostScreen extends BaseFragment {
    public final int containerId;
    /**
     * Read once in onCreateView, so changes after the view is created do not reach the tab host.
     */
    public boolean keepLastTab = true;
    public final TabHostView.TabProvider tabDefinition;

    public TabHostView tabHost;

    public TabHostScreen(BaseFragment parent, int containerId, TabHostView.TabProvider tabDefinition) {
        this.containerId = containerId;
        this.tabDefinition = tabDefinition;

        requestMenuSetup();

        backAction = () -> pushFragment(parent);
    }

    @Override
    public View createContentView() {
        // Null until onCreateView has run.
        return tabHost;
    }

    @Override
    public boolean prepareOptionsMenu(AppComponents components, Menu menu) {
        if (tabHost != null && tabHost.getCurrentScreen() != null) {
            return tabHost.getCurrentScreen().prepareOptionsMenu(components, menu);
        }

        return super.prepareOptionsMenu(components, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        tabHost = (TabHostView) inflater.inflate(containerId, parent, false);
        tabHost.setup(tabDefinition, getChildFragmentManager());
        // Focusable in touch mode only when this screen is on top at the moment the view is made.
        tabHost.setFocusableInTouchMode(talnolorContext.getNavigator().getTopScreen(true) == TabHostScreen.this);
        tabHost.setTabDefinitions(null);
        tabHost.setSaveLastTab(keepLastTab);
        tabHost.setOnTabChangeListener(null);
        return tabHost;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (tabHost != null && tabHost.getCurrentScreen() != null) {
            return tabHost.getCurrentScreen().onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

}
