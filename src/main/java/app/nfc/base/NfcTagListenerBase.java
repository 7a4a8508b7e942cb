package app.nfc.base;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import app.home.HomeSelectListener;

import de.talnolor.data.Location;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Shared supertype; concrete subclasses choose the request type they pass up.
 */
public abstract class NfcTagListenerBase {
    public final Context context;
    public final HomeSelectListener listener;
    public final int requestType;

    public NfcTagListenerBase(final Context context, final HomeSelectListener listener, final int requestType) {
        this.context = context;
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * A tag's messages: the first text record holding a location in the app's stored form
     * (Location.getLocationAsString) is handed to the listener.
     */
    public void onMessages(NdefMessage[] messages) {
        for (NdefMessage message : messages) {
            for (NdefRecord record : message.getRecords()) {
                if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    continue;
                }
                // The status byte holds the encoding (bit 7 set: UTF-16) and the language code's length.
                byte[] payload = record.getPayload();
                if (payload.length == 0 || 1 + (payload[0] & 0x3f) > payload.length) {
                    continue;
                }
                int start = 1 + (payload[0] & 0x3f);
                Location location = Location.createLocation(new String(payload, start, payload.length - start,
                        (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8));
                if (location != null) {
                    listener.onLocationSelected(location, requestType);
                    return;
                }
            }
        }
    }
}
