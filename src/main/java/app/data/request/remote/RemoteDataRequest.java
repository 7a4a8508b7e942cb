package app.data.request.remote;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the server info request asks for besides regions and connection group settings: the
 * configuration properties by key, the event groups, the map layers. useConnectionGroups takes
 * the connection groups of the answer into the app; useCache lets a stored answer stand.
 */
public class RemoteDataRequest {
    public final Set<String> serverInfoKeys = new LinkedHashSet<>();
    public boolean eventCategoryFilter;
    public boolean serverLayers;
    public boolean useConnectionGroups;
    public boolean useCache;
}
