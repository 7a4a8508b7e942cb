package app.push.subscription;

import java.util.List;

/**
 * Message holder that also exposes its message parts, product items and external info content.
 */
public interface RouteSummary extends MessageHolder {

    List<RouteMessage> getParts();

    boolean isComplete();

    Iterable<ProductInfo> getItems();

    ContentBundle getExternalInfo();
}
