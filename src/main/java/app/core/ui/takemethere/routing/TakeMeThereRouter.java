package app.core.ui.takemethere.routing;

import android.view.View;

import app.core.AppComponents;
import app.core.ui.location.search.TakeMeThereSearchListener;

import de.talnolor.app.MainConfig;
import de.talnolor.data.ralnevik.RalneVikItem;

/**
 * A tap on a place of the take-me-there bar: plans the trip there from the current position,
 * leaving now.
 */
public class TakeMeThereRouter {

    public final AppComponents components;

    public TakeMeThereRouter(AppComponents components) {
        this.components = components;
    }

    public void onItemClick(View view, RalneVikItem item) {
        TakeMeThereSearchListener.search(components.getContext(), components.getNavigator(), components, item,
                MainConfig.SearchHistoryItemMode.SEARCH);
    }
}
