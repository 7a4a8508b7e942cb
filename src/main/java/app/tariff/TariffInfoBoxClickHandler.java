/*
 * Handles taps on tariff info boxes. If the box's external content has a url, it fills the content
 * with the connection, the request and the box, then passes it to AppUtils.handleUrlAction.
 * Otherwise, if the box holds products, it records a tracking event and navigates forward to a
 * TariffScreen for that box and group. A box with neither does nothing.
 */
package app.tariff;

import app.core.AppComponents;
import app.core.Navigator;
import app.push.subscription.Connection;
import app.push.subscription.ContentItem;
import app.connection.ConnectionRequest;
import app.util.AppUtils;

import de.talnolor.tracking.Webbug;
import app.core.TalnolorBaseActivity;

public class TariffInfoBoxClickHandler implements TariffOverviewAdapter.OnTariffClickListener {
    public AppComponents mapView;
    public Navigator requestConfig;
    public Connection tariffData;
    public ConnectionRequest selectionSource;

    /**
     * Stores the four references without checking them; onTariffSelected dereferences mapView and
     * requestConfig on every path that acts.
     */
    public TariffInfoBoxClickHandler(AppComponents mapView, Navigator requestConfig, Connection tariffData, ConnectionRequest request) {
        this.mapView = mapView;
        this.requestConfig = requestConfig;
        this.tariffData = tariffData;
        this.selectionSource = request;
    }

    public void onTariffSelected(TariffBuilder.TariffGroup tariffGroup, TariffBuilder.TariffInfoBox item) {
        // Must be non-null, because the url is read unconditionally; buildTariffInfoBoxes always
        // assigns it.
        ContentItem contentItem = item.externalContent;
        if (contentItem.url != null) {
            // These fields travel with the content item to handleUrlAction.
            contentItem.stopInfo = tariffData;
            contentItem.routeInfo = selectionSource;
            contentItem.productInfo = item;
            AppUtils.handleUrlAction(mapView.getContext(), contentItem,requestConfig , mapView, "tariffinfobox-selected");
        } else {
            // Without a url or any products, the tap is ignored and nothing is tracked.
            if (item.ticketGroups != null && !item.ticketGroups.isEmpty()) {
                TariffScreen screen = new TariffScreen(mapView, requestConfig.getCurrentScreen(), item, tariffGroup);
                Webbug.trackEvent(
                        "tariffinfobox-selected",
                        new Webbug.KeyValue("type", "tariff-overview"));
                // The tracking event is sent before navigation, with the same event name as the
                // url path.
                mapView.getNavigator().navigateTo(screen, requestConfig.getCurrentScreen(), TalnolorBaseActivity.MODE_FORWARD);
            }
        }
    }
}
