/*
 * Copies a connection request into a trip search request one part after another: start and target
 * each become a one-element list, vias and places to avoid are converted with their null slots
 * dropped, and then time, direction, journey filters and the configured result flags are set. The
 * resolver holds only the final fields given at construction, so one instance can fill many
 * requests. resolve writes into the request it is handed and returns nothing. Journey filters come
 * from JourneyFilterBuilder, either from a fixed product mask or from the request's own products
 * and lines, with the option filters added after them.
 */
package app.hci.request.builder;

import app.common.AppFlags;
import app.connection.ConnectionRequest;
import app.hci.request.filter.JourneyFilterBuilder;
import app.hci.util.HciUtils;

import de.talnolor.data.Location;
import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCITariffRequest;
import de.talnolor.hci.model.HCIViaLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fills a trip search request from a connection request: locations, time, filters and the result
 * parts the configuration asks for.
 */
public class SubscrResolver {

    public final AppFlags configuration;
    public final Map<String, HciOptionHandler> optionHandlers;
    public final HCITariffRequest tariffRequest;
    /** Product bit mask to search with instead of the request's own; may be null. */
    public final String filterProds;

    /**
     * A null filterProds makes resolve use the request's own product and line filters.
     */
    public SubscrResolver(AppFlags configuration, Map<String, HciOptionHandler> optionHandlers, HCITariffRequest tariffRequest,
            String filterProds) {
        this.configuration = configuration;
        this.optionHandlers = optionHandlers;
        this.tariffRequest = tariffRequest;
        this.filterProds = filterProds;
    }

    /**
     * request.vias, request.viaDurations and request.antiVias must be non-null arrays, because
     * their lengths are read directly. A null start or target leaves its list unset rather than
     * empty.
     */
    public void resolve(SubscrResult req, ConnectionRequest request) {
        if (request.start != null) {
            req.setDepLocL(Collections.singletonList(HciUtils.toHciLocation(request.start)));
        }
        if (request.target != null) {
            req.setArrLocL(Collections.singletonList(HciUtils.toHciLocation(request.target)));
        }

        List<HCIViaLocation> vias = new ArrayList<>();
        // The index is kept so that duration i belongs to via i. For example, vias [A, null, C]
        // with durations [5, 10] give A with 5 minutes and C with none: index 2 is past the end of
        // the durations, and the null via still uses up index 1.
        for (int i = 0; i < request.vias.length; i++) {
            Location via = request.vias[i];
            if (via != null) {
                HCIViaLocation viaLocation = new HCIViaLocation();
                viaLocation.setLoc(HciUtils.toHciLocation(via));
                // the stay at the via, in minutes, when one is given
                if (i < request.viaDurations.length && request.viaDurations[i] > 0) {
                    viaLocation.setMin(request.viaDurations[i]);
                }
                vias.add(viaLocation);
            }
        }
        // The via list is set even when it is empty, unlike the anti-via and filter lists, which
        // stay unset when empty.
        req.setViaLocL(vias);

        List<HCILocation> antiVias = new ArrayList<>();
        for (Location antiVia : request.antiVias) {
            if (antiVia != null) {
                antiVias.add(HciUtils.toHciLocation(antiVia));
            }
        }
        if (!antiVias.isEmpty()) {
            req.setAntiViaLocL(antiVias);
        }

        // without a time the server searches from now
        if (request.requestTime != null) {
            req.setOutDate(HciUtils.getHciDate(request.requestTime));
            req.setOutTime(HciUtils.getHciTime(request.requestTime, false));
        }
        req.setOutFrwd(request.departure);

        List<HCIJourneyFilter> filters = new LinkedList<>();
        // A configured mask replaces both the request's product mask and its line filters, while
        // the option filters below are added either way.
        if (filterProds != null) {
            JourneyFilterBuilder.addProductFilter(filters, filterProds);
        } else {
            JourneyFilterBuilder.addProductFilters(filters, request);
        }
        // A null skip list lets every option handler add its filters.
        JourneyFilterBuilder.addOptionFilters(filters, null, request, optionHandlers);
        if (!filters.isEmpty()) {
            req.setJnyFltrL(filters);
        }

        // The result parts come only from the configuration, not from the request. The same
        // tariffRequest object is attached to every request this resolver fills.
        req.setGetEco(configuration.flagA);
        req.setGetPasslist(configuration.flagB);
        req.setGetPolyline(configuration.flagC);
        req.setGetTariff(configuration.flagD);
        req.setGetGisDescription(configuration.flagE);
        req.setTrfReq(tariffRequest);
    }
}
