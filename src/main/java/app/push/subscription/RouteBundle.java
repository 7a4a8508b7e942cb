package app.push.subscription;

import java.util.List;

/**
 * Holds route items, line pairs and a ResourceLookup, stored as given.
 */
public class RouteBundle {
    public List<RouteItem2> sections;
    public List<StringPair> lines;
    public ResourceLookup source;

    public RouteBundle(List<RouteItem2> sec, List<StringPair> line, ResourceLookup r) {
        sections = sec;
        lines = line;
        source = r;
    }
}
