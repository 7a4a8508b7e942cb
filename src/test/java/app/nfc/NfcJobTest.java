/*
 * Emulates reading an NFC tag into the trip request's start field. Robolectric's NFC shadows are
 * made to report hardware, the NFC feature and an enabled adapter. Tapping the NFC row in the
 * start field's search then turns on foreground dispatch for the activity. A stop found by a real
 * location search is written into a text NDEF record and delivered as a new intent built from the
 * dispatch's saved pending intent. The start field must then show that stop, with the NFC row
 * gone.
 */
package app.nfc;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import app.data.request.location.LocationSearchRequest;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location search's NFC row waits for a tag; the stop a tag holds, handed to the app
 * as Android's foreground dispatch does, becomes the trip request's start.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcJobTest {
    @Test
    public void tagStopBecomesTheStart() throws Exception {
        TalnolorApp app = TestApp.start();
        // All three settings make the device look NFC-capable with NFC switched on before the
        // search is opened.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        nfc.setEnabled(true);
        TestApp.click(app, "id/input_start");
        TestApp.click(app, "Read an NFC tag");
        // Tapping the row enables foreground dispatch, which the shadow records as the enabled
        // activity.
        assertEquals(app, nfc.getEnabledActivity());

        LocationSearchRequest request = new LocationSearchRequest();
        request.location = new Location("Kesselberg Bahnhof");
        Location stop = HciUtils.searchLocationsByName(app, request, new HttpRequester(app), null).get(0);
        // The record holds the stop's getLocationAsString form, so the app receives the stop found
        // by the search and not just a typed name.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("de", stop.getLocationAsString()));
        // Foreground dispatch fills in the activity's pending intent with the tag.
        Intent tag = new Intent(shadowOf(nfc.getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        // callActivityOnNewIntent hands the intent to the running activity's onNewIntent, the way
        // a dispatched tag reaches it.
        new Instrumentation().callActivityOnNewIntent(app, tag);
        TestApp.settle();

        assertEquals("Kesselberg Bahnhof", ((TextView) TestApp.find(app, "id/input_start")).getText().toString());
        // Once the tag is read, the search with its NFC row is no longer shown.
        assertNull(TestApp.find(app, "Read an NFC tag"));
    }
}
