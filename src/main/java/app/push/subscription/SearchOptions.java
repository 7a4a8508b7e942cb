/*
 * Mutable search settings with defaults.
 */
package app.push.subscription;

import app.push.subscription.request.RequestSorting;

import java.util.LinkedList;
import java.util.List;

public class SearchOptions {

    public List<String> filters = new LinkedList<>();
    /**
     * New instances ask for one result at offset 0, with threshold 0, no sorting, no flags and
     * their own empty filter list.
     */
    public int maxResults = 1;
    public int offset = 0;
    public float threshold = 0.0f;
    public RequestSorting sorting = null;
    public int flags = 0;

    public SearchOptions() {
        super();
    }
}
