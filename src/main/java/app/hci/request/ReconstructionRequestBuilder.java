package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.connection.ConnectionRequest;
import app.push.subscription.SortablePoint;
import app.hci.tariff.TariffRequestProvider;
import app.hci.util.HciUtils;
import app.talnolor.convert.ReconstructionConverter;

import de.talnolor.hci.model.HCIReconstruction;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_Reconstruction;

import java.util.Collections;
import java.util.List;

/**
 * Builds the request that rebuilds a trip from its reconstruction context, and converts its
 * answer with {@link #parser}.
 */
public class ReconstructionRequestBuilder extends BaseRequestBuilder {

    public final ReconstructionConverter parser = new ReconstructionConverter();

    public ReconstructionRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration,
            StationInfo client, TariffRequestProvider tariffProvider) {
        super(version, language, authentication, configuration, client, tariffProvider);
    }

    /**
     * The reconstruction context of the request: its reconstruction key, or else its search on
     * trip context. With withTime, the request's time goes along. Null when the request has
     * neither context.
     */
    public static List<HCIReconstruction> createReconList(ConnectionRequest request, boolean withTime) {
        String ctx = request.reconstruction != null ? request.reconstruction : request.sotContext;
        if (ctx == null) {
            return null;
        }
        HCIReconstruction recon = new HCIReconstruction();
        recon.setCtx(ctx);
        if (withTime && request.requestTime != null) {
            recon.setDate(HciUtils.getHciDate(request.requestTime));
            recon.setTime(HciUtils.getHciTime(request.requestTime, false));
        }
        return Collections.singletonList(recon);
    }

    /**
     * A Reconstruction request for the request's trip. The network view is the map the trip is
     * shown on; the server answer does not depend on it, so it is not sent.
     */
    public HCIRequest buildRequest(ConnectionRequest request, boolean withTime, SortablePoint view) {
        HCIServiceRequest_Reconstruction req = new HCIServiceRequest_Reconstruction();
        req.setOutReconL(createReconList(request, withTime));
        req.setGetPasslist(configuration.flagB);
        req.setGetPolyline(configuration.flagC);
        return wrapService(req, HCIServiceMethod.RECONSTRUCTION);
    }
}
