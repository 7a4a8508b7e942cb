/*
 * Builds GIS route requests from a GIS context string, using the app flags to choose which extra
 * data the route request asks for.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;

import app.talnolor.convert.JourneyBookingFactory;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_GisRoute;

public class GisRouteRequestBuilder extends BaseRequestBuilder {

    public JourneyBookingFactory helper = new JourneyBookingFactory();

    public GisRouteRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);
    }

    /**
     * The context must be non-null. Description, polyline and eco data are requested according to
     * flagE, flagC and flagA, and the result is a single GIS_ROUTE frame in a new envelope.
     */
    public HCIRequest gisRoute(String context) {
        if (context == null) {
            throw new IllegalArgumentException("parameter may not be null");
        }

        HCIServiceRequest_GisRoute h = new HCIServiceRequest_GisRoute();
        h.setGisCtx(context);
        h.setGetDescription(this.configuration.flagE);
        h.setGetPolyline(this.configuration.flagC);
        h.setGetEco(this.configuration.flagA);

        return wrapService(h, HCIServiceMethod.GIS_ROUTE);
    }

}
