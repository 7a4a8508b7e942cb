/*
 * Lists the connections held in the primary cache through the HistoryListScreen base. accept drops
 * entries missing either stop, so getTitle can pass both stops to name without a null check. Each
 * row is titled "origin → destination" and subtitled with the formatted date when there is one.
 * open pushes the details screen over the screen currently shown.
 */
package core.shared.ui.input.screen;

import androidx.lifecycle.LiveData;

import app.connection.overview.ConnectionDetailsFragment;
import app.core.AppComponents;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.push.subscription.Connection;
import app.push.subscription.Stopover;
import app.ui.base.BaseFragment;

import java.util.List;

/**
 * The trips the user saved; a trip tapped opens its details.
 */
public class StoredConnectionScreen extends HistoryListScreen<Connection> {

    public StoredConnectionScreen(AppComponents components) {
        // No favourites-only list, no favourites first, and a limit of -1.
        super(components, false, false, -1);
    }

    @Override
    public LiveData<List<CacheEntry<Connection>>> getEntries() {
        return CacheRegistry.getPrimary().getAllLive();
    }

    @Override
    public boolean accept(Connection data) {
        return data != null && data.getDepartureStop() != null && data.getArrivalStop() != null;
    }

    @Override
    public CharSequence getTitle(Connection data) {
        // A stop without a location gives an empty side; for example, the title for only a
        // destination "Beta" reads " → Beta".
        return name(data.getDepartureStop()) + " \u2192 " + name(data.getArrivalStop());
    }

    @Override
    public CharSequence getSubtitle(Connection data) {
        // A null subtitle is returned when the connection has no date.
        return data.getDate() != null ? data.getDate().formatDate() : null;
    }

    private static String name(Stopover stop) {
        // An empty string here keeps "null" out of the title.
        return stop.getLocation() != null ? stop.getLocation().getName() : "";
    }

    @Override
    public void open(Connection data) {
        // the details return to the screen that shows this tab
        BaseFragment host = components.getNavigator().getCurrentScreen();
        ConnectionDetailsFragment details = new ConnectionDetailsFragment(components, host, data, null, null, false);
        components.getNavigator().navigateTo(details, host, 7);
    }
}
