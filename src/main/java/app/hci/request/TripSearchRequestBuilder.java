/*
 * Builds connection search requests from a ConnectionRequest. buildTripSearch chooses a
 * SEARCH_ON_TRIP frame when the request has a search-on-trip context or a part, and a TRIP_SEARCH
 * frame otherwise. In both cases a helper builder fills the request from the app flags, option
 * handlers and a tariff request from the provider. wrapFrame then gives the frame a config with
 * the request's realtime mode and places it in a new envelope.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Stopover;
import app.connection.ConnectionRequest;
import app.hci.convert.TripSearchConverter;
import app.hci.request.builder.SearchOnTripBuilder;
import app.hci.request.builder.SearchOnTripRequest;
import app.hci.request.builder.SubscrResolver;
import app.hci.request.builder.SubscrResult;
import app.hci.tariff.TariffRequestProvider;

import de.talnolor.hci.handler.options.HciOptionHandler;
import de.talnolor.hci.model.HCILocationData;
import de.talnolor.hci.model.HCILocationDataType;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIRequestConfig;
import de.talnolor.hci.model.HCISearchOnTripMode;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;

import app.hci.util.HciUtils;

import java.util.Collections;
import java.util.Map;

public class TripSearchRequestBuilder extends BaseRequestBuilder {

    /**
     * Option handlers by key, handed unchanged to both helper builders.
     */
    public final Map<String, HciOptionHandler> optionHandlers;
    public final TripSearchConverter helper = new TripSearchConverter();

    public TripSearchRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client, Map<String, HciOptionHandler> optionHandlers, TariffRequestProvider tariffProvider) {
        // The tariffProvider argument is passed on, so createTariffRequest() uses it in this
        // builder.
        super(version, language, authentication, configuration, client, tariffProvider);
        this.optionHandlers = optionHandlers;
    }

    /**
     * Replaces any config the frame had with a new one carrying the request's realtime mode, then
     * wraps that frame alone.
     */
    public final HCIRequest wrapFrame(ConnectionRequest request, HCIServiceRequestFrame frame) {
        HCIRequestConfig config = createConfig();
        config.setRtMode(HciUtils.toHciRtMode(request.realtimeMode));

        frame.setCfg(config);

        HCIRequest hci = createRequest();
        hci.setSvcReqL(Collections.singletonList(frame));
        return hci;
    }

    public HCIRequest searchTrip(ConnectionRequest connectionRequest) {
        // Plain trip search with no product filter.
        return buildTripSearch(connectionRequest, null);
    }

    /**
     * The request must be non-null. filterProds only reaches the TRIP_SEARCH branch and has no
     * effect when a search-on-trip frame is built.
     */
    public HCIRequest buildTripSearch(ConnectionRequest connectionRequest, String filterProds) {
        if (connectionRequest == null) {
            throw new IllegalArgumentException("parameter may not be null");
        }

        HCIServiceRequestFrame frame;

        if (connectionRequest.sotContext != null || connectionRequest.part != null) {
            frame = new HCIServiceRequestFrame();
            frame.setMeth(HCIServiceMethod.SEARCH_ON_TRIP);

            SearchOnTripRequest req = new SearchOnTripRequest();

            SearchOnTripBuilder builder = new SearchOnTripBuilder(this.configuration, this.optionHandlers, createTariffRequest());
            builder.fill(req, req, connectionRequest);

            // With a part, the search runs in JI mode from its journey id, and the first stop's
            // departure becomes the start. The part's date, counted as days since 1980, plus that
            // stop's departure time give the date and time sent with the location.
            if (connectionRequest.part != null) {
                req.setJid(connectionRequest.getJourneyId());
                req.setSotMode(HCISearchOnTripMode.JI);

                Stopover info = connectionRequest.part.getAllStops().getStop(0);
                TalnolorDateTime date = new TalnolorDateTime(connectionRequest.part.getAllStops().getDate().daysSince1980(), info.getDepartureTime());
                HCILocationData data = new HCILocationData();
                data.setLoc(HciUtils.toHciLocation(info.getLocation()));
                data.setType(HCILocationDataType.DEP);
                data.setDate(HciUtils.getHciDate(date));
                data.setTime(HciUtils.getHciTime(date, false));
                req.setLocData(data);
            }

            // The reconstruction list is set for every search-on-trip request, with or without a
            // part.
            req.setReconL(ReconstructionRequestBuilder.createReconList(connectionRequest, false));

            frame.setReq(req);
        } else {
            frame = new HCIServiceRequestFrame();
            frame.setMeth(HCIServiceMethod.TRIP_SEARCH);

            SubscrResult req = new SubscrResult();

            SubscrResolver builder = new SubscrResolver(this.configuration, this.optionHandlers, createTariffRequest(), filterProds);
            builder.resolve(req, connectionRequest);

            frame.setReq(req);
        }

        return wrapFrame(connectionRequest, frame);
    }

}
