package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.events.request.ConnectionRequestBase;
import app.hci.tariff.TariffRequestProvider;
import app.hci.util.HciUtils;
import app.talnolor.convert.ShareTripParser;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_ShareTrip;

/**
 * Builds the request for the server-made text of a trip to share or export (ShareTrip), and reads
 * the answer with {@link #helper}.
 */
public class ExportRequestBuilder extends BaseRequestBuilder {

    public final ShareTripParser helper = new ShareTripParser();

    public ExportRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration,
            StationInfo client, TariffRequestProvider tariffProvider) {
        super(version, language, authentication, configuration, client, tariffProvider);
    }

    /**
     * The trip is given by its reconstruction key; the search it came from (may be null) adds
     * the start and destination as searched.
     */
    public HCIRequest exportRequest(String reconstructionKey, ConnectionRequestBase requestParams) {
        HCIServiceRequest_ShareTrip share = new HCIServiceRequest_ShareTrip();
        share.setCtxRecon(reconstructionKey);
        if (requestParams != null) {
            share.setDepLoc(HciUtils.toHciLocation(requestParams.start));
            if (requestParams instanceof app.connection.ConnectionRequest) {
                share.setArrLoc(HciUtils.toHciLocation(((app.connection.ConnectionRequest) requestParams).target));
            }
        }
        return wrapService(share, HCIServiceMethod.SHARE_TRIP);
    }
}
