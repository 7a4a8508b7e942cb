/*
 * Runs location searches through KernelSearchTask. The result limit comes from configuration and
 * defaults to 2, but a task created while HomeSettings reports offline mode receives -1 instead.
 */
package app.location.search;

import android.content.Context;

import app.core.HomeSettings;
import app.data.request.location.LocationSearchRequest;

import de.talnolor.app.MainConfig;

public class KernelLocationSearch extends KernelSearchBase {

    public final int maxResults;

    public KernelLocationSearch(Context context) {
        this(context, null);
    }

    /** A null type searches all kinds of locations. */
    public KernelLocationSearch(Context context, LocationSearchRequest.Type type) {
        super(context, 100, true, true, null, type);
        this.maxResults = MainConfig.instance.preferences.getInt("LOCATION_SEARCH_MAX_KERNEL_RESULTS", 2);
    }

    @Override
    public SearchTask createTask() {
        // The offline check runs each time a task is created, so a change of mode affects the next
        // scheduled search.
        int maxResults = HomeSettings.getInstance().isOfflineMode() ? -1 : this.maxResults;
        return new KernelSearchTask(this, LocationItem.ItemSource.KERNEL, maxResults, false);
    }
}
