/*
 * Extracts the subject and text of a share-trip response into a KeyValue2. It throws
 * IllegalArgumentException for a null or empty result, for any frame with a service error, and for
 * a first frame of another type.
 */
package app.talnolor.convert;

import app.push.subscription.KeyValue2;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_ShareTrip;

public class ShareTripParser {

    public KeyValue2 a(HCIResult hciResult) {

        // The message mentions only null, but an empty frame list raises the same exception.
        if (hciResult == null || hciResult.getSvcResL().size() == 0) {
            throw new IllegalArgumentException("HCIResult must not be null");
        }

        for (HCIServiceResultFrame svcResItem : hciResult.getSvcResL()) {
            // Every frame must be OK, even though only the first frame's payload is read.
            if (svcResItem.getErr() != HCIServiceError.OK) {
                throw new IllegalArgumentException("HCI service error");
            }
        }

        HCIServiceResult serviceResult = hciResult.getSvcResL().get(0).getRes();

        if (!(serviceResult instanceof HCIServiceResult_ShareTrip)) {
            throw new IllegalArgumentException("Expected HCIServiceResult_ShareTrip");
        }

        HCIServiceResult_ShareTrip shareTrip = (HCIServiceResult_ShareTrip) serviceResult;

        return new KeyValue2(shareTrip.getSubject(), shareTrip.getText());
    }
}
