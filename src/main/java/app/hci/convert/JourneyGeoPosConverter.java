package app.hci.convert;

import app.push.subscription.Navigable;
import app.talnolor.journey.JourneyItem;

import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_JourneyGeoPos;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the answer of a JourneyGeoPos request (the vehicles inside an area) into journeys that
 * can be placed on the map.
 */
public class JourneyGeoPosConverter {

    /**
     * The journeys of every error-free JourneyGeoPos frame, in order. A null result gives an
     * empty list.
     */
    public List<Navigable> parse(HCIResult result) {
        List<Navigable> journeys = new ArrayList<>();
        if (result == null || result.getSvcResL() == null) {
            return journeys;
        }
        for (HCIServiceResultFrame frame : result.getSvcResL()) {
            if (!(frame.getRes() instanceof HCIServiceResult_JourneyGeoPos)
                    || (frame.getErr() != null && frame.getErr() != HCIServiceError.OK)) {
                continue;
            }
            HCIServiceResult_JourneyGeoPos res = (HCIServiceResult_JourneyGeoPos) frame.getRes();
            if (res.getJnyL() == null) {
                continue;
            }
            for (HCIJourney journey : res.getJnyL()) {
                journeys.add(new JourneyItem(journey, res.getCommon(), res.getFpB(), res.getFpE(), null));
            }
        }
        return journeys;
    }
}
