package app.location.search;

import android.content.Context;

import java.util.List;

import app.data.request.location.LocationSearchLoader;
import app.data.request.location.LocationSearchRequest;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * A location search at the journey planner server (or its offline data): the text typed is sent
 * as the name of a location, the locations found become the rows.
 */
public abstract class KernelSearchBase extends LocationSearchBase {
    public final boolean includeDetails;
    public final String products;
    public final LocationSearchRequest.Type type;

    public KernelSearchBase(Context context, int delayMillis, boolean locationUpdatesIgnored, boolean includeDetails,
                            String products, LocationSearchRequest.Type type) {
        super(context, delayMillis, 1, false, locationUpdatesIgnored);
        this.includeDetails = includeDetails;
        this.products = products;
        this.type = type != null ? type : LocationSearchRequest.Type.ALL;
    }

    /** One search: builds the request, runs it and publishes the rows. */
    public abstract class KernelSearchTaskBase extends SearchTask {
        public final LocationItem.ItemSource source;
        public final int maxResults;
        public final boolean useLocation;

        /**
         * @param maxResults the most rows, -1 for all
         * @param useLocation whether the user's position is sent along to rank the results
         */
        public KernelSearchTaskBase(LocationItem.ItemSource source, int maxResults, boolean useLocation) {
            this.source = source;
            this.maxResults = maxResults;
            this.useLocation = useLocation;
        }

        public abstract LocationSearchLoader createRequest(LocationSearchRequest request);

        @Override
        public void search(String query, GeoPoint location) {
            LocationSearchRequest request = new LocationSearchRequest();
            request.location = new Location(query);
            request.type = type;
            request.includeDetails = includeDetails;
            if (maxResults > 0) {
                request.maxLocations = maxResults;
            }
            if (useLocation) {
                request.point = location;
            }
            if (products != null) {
                request.setProducts(java.util.Arrays.asList(products.split("\\|")));
            }
            setLoading(true);
            LocationList list = new LocationList(context);
            try {
                List<Location> found = createRequest(request).search();
                for (int i = 0; found != null && i < found.size(); i++) {
                    if (maxResults > 0 && list.size() >= maxResults) {
                        break;
                    }
                    list.add(new LocationItem(context, found.get(i), source, i));
                }
            } catch (Exception e) {
                publishText(e.getMessage());
            }
            setLoading(false);
            if (!cancelled) {
                resultsLive.postValue(list);
            }
        }
    }
}
