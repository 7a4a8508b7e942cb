package app.hci.request.builder;

import de.talnolor.hci.model.HCILocationData;
import de.talnolor.hci.model.HCIReconstruction;
import de.talnolor.hci.model.HCISearchOnTripMode;

import java.util.List;

/**
 * The request of a search on trip (method SearchOnTrip): a trip search that starts from a trip
 * the traveller is on, given by its reconstruction or by the journey and the stop to leave it at.
 */
public class SearchOnTripRequest extends SubscrResult {

    private String jid;
    private HCISearchOnTripMode sotMode;
    private HCILocationData locData;
    private List<HCIReconstruction> reconL;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setSotMode(HCISearchOnTripMode sotMode) {
        this.sotMode = sotMode;
    }

    public void setLocData(HCILocationData locData) {
        this.locData = locData;
    }

    public void setReconL(List<HCIReconstruction> reconL) {
        this.reconL = reconL;
    }
}
