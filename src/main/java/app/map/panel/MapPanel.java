/*
 * Tracks the map panel beside the content column of an activity. It follows which map screen the
 * controller holds, whether a map request is pending, and whether content fills the full width.
 * isMapHidden compares the fragment in the map slot with the controller's map screen. hideMap
 * clears a pending map request and, when forced, puts that screen back into the slot. updateLayout
 * sizes the content column and toggles the map field from fullScreen.
 */
package app.map.panel;

import android.view.View;
import android.view.ViewGroup;

import app.common.ViewUtilsKt;
import app.core.MapController;
import app.core.Navigator;
import app.ui.base.BaseFragment;

import de.talnolor.android.R;
import de.talnolor.maps.screen.BasicMapScreen;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MapPanel {

    public final AppCompatActivity activity;

    public final Navigator callbacks;

    public final MapController screenHolder;

    public BasicMapScreen mapScreen;

    public ViewGroup container;
    public View contentView;
    public View mapView;

    public boolean fullScreen = false;

    public boolean visible = false;
    public boolean mapPending = false;
    public BaseFragment mapRequest = null;

    public MapPanel(AppCompatActivity activity, Navigator callbacks, MapController screenHolder) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.screenHolder = screenHolder;
    }

    /*** State management */
    public boolean isMapHidden() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The map counts as hidden while a request is pending, or while another fragment or no
        // fragment sits in content_field_map.
        return mapPending || fm.findFragmentById(R.id.content_field_map) != screenHolder.getMapScreen();
    }

    public boolean isTabScreen(String module) {
        return module.equals("faq") || module.equals("ontime") || module.equals("favorites") || module.equals("settings") || module.equals("info") || module.equals("privacy") || module.equals("more");
    }


    public boolean hideMap(boolean force) {
        // Returns false at once when nothing is pending, so repeated calls do nothing.
        if (!mapPending) return false;

        mapPending = false;
        mapRequest = null;

        if (screenHolder.getMapScreen() != null) {
            if (force) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager == null) {
                    throw null;
                }
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.disallowAddToBackStack();
                transaction.replace(R.id.content_field_map, screenHolder.getMapScreen());
                // commitAllowingStateLoss lets the replace run even after the activity has saved
                // its state, where commit would throw.
                transaction.commitAllowingStateLoss();
            }

            // Padding is re-enabled on the map screen whether or not the fragment was swapped.
            screenHolder.getMapScreen().paddingAllowed = true;
            return true;
        }

        return false;
    }


    public final void updateLayout() {
        // Does nothing before contentView is set; from then on, container must be non-null too.
        if (contentView != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // Full screen stretches the column to MATCH_PARENT and hides the map field. Otherwise
            // the column takes the tablet column width and the map shows.
            params.width = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : activity.getResources().getDimensionPixelSize(de.talnolor.common.R.dimen.haf_tablet_content_column_width);
            container.setLayoutParams(params);

            View mapField = contentView.findViewById(R.id.content_field_map);
            ViewUtilsKt.setVisibleSimple(mapField, !fullScreen);
        }
    }
}
