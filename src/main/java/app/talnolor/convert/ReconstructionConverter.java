/*
 * Turns a reconstruction response into a TripConnection. Only a response with exactly one frame
 * holding a reconstruction result with at least one outgoing connection yields one; anything else
 * gives null.
 */
package app.talnolor.convert;

import app.push.subscription.Connection;
import app.talnolor.journey.TripConnection;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResult_Reconstruction;

public class ReconstructionConverter {
    public Connection parseReconstruction(HCIResult result) {
        if (result == null || result.getSvcResL().size() != 1 ||
                !(result.getSvcResL().get(0).getRes() instanceof HCIServiceResult_Reconstruction)) {
            return null;
        }
        HCIServiceResult_Reconstruction res = (HCIServiceResult_Reconstruction) result.getSvcResL().get(0).getRes();
        if (res != null && res.getOutConL().size() > 0) {
            return new TripConnection(res);
        } else {
            return null;
        }
    }
}
