/*
 * Contract for a product with messages, summaries, name, icon name and description.
 */
package app.push.subscription;

import java.util.List;

public interface Product extends MessageHolder {

    List<RouteMessage> getItems();

    Iterable<RouteSummary> getParts();

    String getName();

    String getIconName();

    String getDescription();
}
