package app.hci.request.builder;

import app.common.AppFlags;
import app.connection.ConnectionRequest;

import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCITariffRequest;

import java.util.Map;

/**
 * Fills a search on trip request: the trip search part like any trip search, the trip part from
 * the connection request's search context.
 */
public class SearchOnTripBuilder {

    public final SubscrResolver resolver;

    public SearchOnTripBuilder(AppFlags configuration, Map<String, HciOptionHandler> optionHandlers, HCITariffRequest tariffRequest) {
        this.resolver = new SubscrResolver(configuration, optionHandlers, tariffRequest, null);
    }

    /**
     * Fills search with the trip search data of request, and sot with its trip part: the journey
     * the traveller is on, when the request has one.
     */
    public void fill(SubscrResult search, SearchOnTripRequest sot, ConnectionRequest request) {
        resolver.resolve(search, request);
        if (request.part != null) {
            sot.setJid(request.getJourneyId());
        }
    }
}
