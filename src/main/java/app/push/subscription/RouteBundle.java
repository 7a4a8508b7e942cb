/*
 * Public mutable holder for subscriptions, string pairs and a resource lookup, stored as given.
 */
package app.push.subscription;

import java.util.List;

public class RouteBundle {
    public List<PushSubscription> sections;
    public List<StringPair> lines;
    public ResourceLookup source;

    public RouteBundle(List<PushSubscription> sec, List<StringPair> line, ResourceLookup r) {
        sections = sec;
        lines = line;
        source = r;
    }
}
