/*
 * Builds journey detail requests: either one frame for a single journey handle with optional date,
 * time and location, or a batch with one frame per handle in a shared envelope.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Identifier;
import app.hci.convert.JourneyDetailsConverter;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequestFrame;
import de.talnolor.hci.model.HCIServiceRequest_JourneyDetails;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

public class JourneyDetailsRequestBuilder extends BaseRequestBuilder {

    public JourneyDetailsConverter helper = new JourneyDetailsConverter();

    public JourneyDetailsRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);
    }

    /**
     * The handle must be non-null. Its key is always sent as the journey id, while date and
     * departure data are added only when the handle carries a route or a location.
     */
    public HCIRequest journeyDetails(Identifier handle) {
        if (handle == null) {
            throw new IllegalArgumentException("parameter may not be null");
        }

        HCIServiceRequest_JourneyDetails h = new HCIServiceRequest_JourneyDetails();
        h.setJid(handle.getKey());

        if (handle.getRoute() != null) {
            h.setDDate(HciUtils.getHciDate(handle.getRoute()));
        }

        if (handle.getLocation() != null) {
            int depTime = handle.getLocation().getDepartureTime();

            // A negative departure time means none is known, so the time is left out while the
            // location is still sent. The value is passed as the minute argument, with hour 0.
            if (depTime >= 0) {
                h.setDTime(HciUtils.getHciTime(TalnolorDateTime.ofHourMinute(0, depTime), false));
            }

            h.setDLoc(HciUtils.toHciLocation(handle.getLocation().getLocation()));
        }

        return wrapService(h, HCIServiceMethod.JOURNEY_DETAILS);
    }

    /**
     * An empty list throws IllegalArgumentException. Each frame carries its list index as id ("0",
     * "1", ...) and holds only the journey id, without the date or location that the single
     * request adds.
     */
    public HCIRequest journeyDetailsBatch(List<Identifier> handles) {
        if (handles.size() == 0) {
            throw new IllegalArgumentException("No JourneyHandles provided");
        }

        // The envelope is built once and all frames are attached to it.
        HCIRequest request = createRequest();

        List<HCIServiceRequestFrame> frames = new ArrayList<>();

        for (int n=0; n<handles.size(); n++) {
            HCIServiceRequestFrame frame = new HCIServiceRequestFrame();
            frame.setCfg(createConfig());
            frame.setMeth(HCIServiceMethod.JOURNEY_DETAILS);
            frame.setId(String.valueOf(n));

            HCIServiceRequest_JourneyDetails req = new HCIServiceRequest_JourneyDetails();
            req.setJid(handles.get(n).getKey());
            frame.setReq(req);

            frames.add(frame);
        }

        request.setSvcReqL(frames);

        return request;
    }

}
