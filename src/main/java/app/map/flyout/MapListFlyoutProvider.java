package app.map.flyout;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.map.overlay2.MapSettings;
import app.map.overlay3.AreaItem;
import app.map.listeners.MapListFragment;
import map.listener.EmptyMapEventListener;
import app.livemap.MapModeController;

import de.talnolor.android.R;
import de.talnolor.data.TalnolorDataTypes.FlyoutType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Provider which shows a list in the map flyout
 */
public class MapListFlyoutProvider extends MapFlyoutProvider {

    public BasicMapScreen mapScreen;
    public ScreenEventListener screenListener;

    public MapListFragment listFragment;
    public View headerView;

    /**
     * The screen listener is registered here and removed either on the first map event or in
     * onClosed. The list fragment gets a settings listener that clears the flyout.
     */
    public MapListFlyoutProvider(Context context, BasicMapScreen screen, MapModeController mapModeController) {
        super(context);
        mapScreen = screen;
        screenListener = new ScreenEventListener();
        screen.mapListeners.add(screenListener);

        listFragment = new MapListFragment(context, screen, mapModeController);
        listFragment.replaceMapListener(new SettingsListener());
        headerView = View.inflate(context, R.layout.haf_flyout_listview_header, null);
    }

    @Override
    public TalnolorDataTypes.FlyoutType getFlyoutType() {
        return TalnolorDataTypes.FlyoutType.LIST;
    }

    /**
     * @return always true
     */
    @Override
    public boolean hasContent() {
        return true;
    }


    /**
     * @return the inflated list header view
     */
    @Override
    public View getHeaderView() {
        return headerView;
    }

    /**
     * @return null
     */
    @Nullable
    @Override
    public View getExpandedView() {
        return null;
    }

    /**
     * Removes map listener and map list listener
     *
     * @param byUser true if it was closed because user closed it, false otherwise
     */
    @Override
    public void onClosed(boolean byUser) {
        super.onClosed(byUser);
        // Both listeners are detached, so a closed flyout no longer reacts to later map events or
        // settings changes.
        mapScreen.removeMapListener(screenListener);
        listFragment.replaceMapListener(null);
    }

    /**
     * @return null
     */
    @Override
    public View getBottomView() {
        return null;
    }

    /**
     * @return always the list fragment
     */
    @Override
    public Fragment getFragment() {
        return listFragment;
    }

    /**
     * Removes itself from the map screen and clears the flyout on a map event
     */
    public class ScreenEventListener extends EmptyMapEventListener {
        @Override
        public void onMapViewChanged(@NonNull AreaItem event) {
            // The listener removes itself before clearing the flyout, so a single map event closes
            // the list only once.
            mapScreen.removeMapListener(screenListener);
            mapScreen.showFlyout(null, true);
        }
    }

    /**
     * Clears the flyout when the settings change
     */
    public class SettingsListener implements MapSettings.MapSettingsListener {

        @Override
        public void onSettingChanged(final String key) {
            // Any settings change clears the flyout. The key is not checked.
            mapScreen.showFlyout(null, true);
        }
    }
}
