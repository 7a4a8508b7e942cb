/*
 * Robolectric tests that start the app or WebViewActivity with ACTION_VIEW intents on the talnolor
 * scheme and check the screen that results. A departures query opens the station board with the
 * named stop's rows. A webview link loads its url, and one without a url finishes the activity
 * with an invalid-url toast. A trip query with products=all opens the connection results for its
 * start and target.
 */
package app.widget2;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.connection.overview.ConnectionResultsFragment;
import app.fenlaza.StationTableOverviewFragment;
import de.talnolor.app.WebViewActivity;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static app.location.options.StationTableJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links into the app open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class UriIntentHandlerJobTest {
    @Test
    public void departuresLinkOpensBoardOfNamedStop() throws Exception {
        // The input value is percent-encoded, so %20 becomes the space in the stop name.
        TalnolorApp app = TestApp.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("talnolor://query?method=departures&input=Kesselberg%20Bahnhof&start=1")));

        assertTrue(app.getCurrentScreen() instanceof StationTableOverviewFragment);
        // The board's rows come back as one string, used both for the checks and as the failure
        // message.
        String rows = rows((RecyclerView) TestApp.find(app, "id/list_station"));
        // from Kesselberg only RB 5 leaves, towards Brennwald Hauptbahnhof
        assertTrue(rows, rows.contains("RB 5") && rows.contains("Brennwald Hauptbahnhof") && !rows.contains("Tram 1"));
    }

    @Test
    public void webViewLinkShowsPageAndWithoutAddressTellsSo() {
        String page = "http://127.0.0.1:8644/rss/channels";
        // Uri.encode escapes the colon and slashes of the page address, so the whole address
        // survives as the value of the url parameter.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("talnolor://webview?url=" + Uri.encode(page)))).setup().get();
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("talnolor://webview"))).setup().get();
        // isFinishing shows the activity closed itself during setup when the link carried no url.
        assertTrue(none.isFinishing());
        assertEquals(none.getString(de.talnolor.android.R.string.haf_error_url_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tripLinkWithANonNumericProductMaskOpensItsTrips() throws Exception {
        // products=all is not a number, so this link checks that a non-numeric product mask still
        // leads to results. %C3%A4 is the UTF-8 percent-encoding of ä.
        TalnolorApp app = TestApp.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("talnolor://query?S=Brennwald%20Hauptbahnhof&Z=Universit%C3%A4t%20Nord&products=all")));

        assertTrue(app.getCurrentScreen() instanceof ConnectionResultsFragment);
        assertTrue(TestApp.find(app, "Brennwald Hauptbahnhof → Universität Nord").isShown());
    }
}
