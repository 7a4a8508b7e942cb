package app.hci.convert;

import app.events.request.RequestException;
import app.hci.util.HciUtils;
import app.talnolor.journey.LineProductLookup;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_LineDetails;

/**
 * Converts the answer of a LineDetails request.
 */
public class ExtraConverter {

    /**
     * The line of the first LineDetails frame, or null when the result holds none. A frame with
     * a service error throws RequestException with that error.
     */
    public LineProductLookup parse(HCIResult result) throws RequestException {
        if (result == null || result.getSvcResL() == null) {
            return null;
        }
        for (HCIServiceResultFrame frame : result.getSvcResL()) {
            if (frame.getErr() != null && frame.getErr() != HCIServiceError.OK) {
                throw new RequestException(HciUtils.toErrorCode(result, frame.getErr()));
            }
            if (frame.getRes() instanceof HCIServiceResult_LineDetails) {
                HCIServiceResult_LineDetails res = (HCIServiceResult_LineDetails) frame.getRes();
                return res.getLine() != null ? new LineProductLookup(res.getLine(), res.getCommon()) : null;
            }
        }
        return null;
    }
}
