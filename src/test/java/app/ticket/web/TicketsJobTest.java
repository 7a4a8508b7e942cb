/*
 * Walks a ticket purchase through the web shop. The Tickets menu opens TicketWebFragment, whose
 * web view has loaded the stub shop URL and exposes a TicketJsBridge under "WebViewTicketing".
 * Since the web view runs no script, the test plays the page over HTTP: it places an order,
 * expects the ticket refused with 402 while unpaid, marks the order paid, fetches the ticket HTML
 * and passes its data attributes to the bridge's setTicket. The stored ticket is then shown
 * through the first registered fetcher that can fetch it. A second test calls the bridge's dialog
 * from a worker thread.
 */
package app.ticket.web;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.talnolor.main.TalnolorApp;
import de.talnolor.ticketing.Ticket;
import de.talnolor.ticketing.TicketFetcher;
import de.talnolor.ticketing.web.TicketStorage;
import start.TestApp;
import stubs.StubServers;
import stubs.ticket.TicketStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar's "Tickets" opens the web shop with the app's ticket bridge; an order's
 * ticket is refused until it is paid, then the page hands it to the bridge, the app stores it and
 * shows it in its ticket screen. (The test plays the page's script: Robolectric's web view runs none.)
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsJobTest {
    @Test
    public void ticketsMenuOpensShopAndShowsPaidTicket() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Tickets");

        TicketWebFragment shop = (TicketWebFragment) app.getCurrentScreen();
        // the shop's page fills the screen
        assertTrue(shop.webView.isShown() && shop.webView.getHeight() > 0 && shop.webView.getWidth() > 0);
        ShadowWebView page = Shadows.shadowOf(shop.webView);
        TicketStubServer server = StubServers.startAll().ticket;
        assertEquals(server.shopUrl(), page.getLastLoadedUrl());
        TicketJsBridge bridge = (TicketJsBridge) page.getJavascriptInterface("WebViewTicketing");

        // The order answer is JSON text, and its id is pulled out with a regex rather than parsed.
        String order = request("POST", server.shopUrl() + "orders", "{\"product\":\"day\",\"quantity\":1}");
        String id = attribute(order, "\"id\": \"([^\"]+)\"");
        assertTrue(order, order.contains("\"status\": \"unpaid\""));
        // request returns the status code as text for any non-2xx answer, so "402" here means the
        // unpaid ticket was refused.
        assertEquals("402", request("GET", server.shopUrl() + "tickets/" + id, null));

        assertTrue(server.markPaid(id));
        String html = request("GET", server.shopUrl() + "tickets/" + id, null);
        // Each argument after the HTML is read from the page's data attributes; a missing
        // attribute fails the test inside attribute.
        bridge.setTicket("HTML", html, id, attribute(html, "data-name=\"([^\"]+)\""), attribute(html, "data-info=\"([^\"]+)\""),
                attribute(html, "data-price=\"([^\"]+)\""), attribute(html, "data-purchased-at=\"([^\"]+)\""),
                attribute(html, "data-valid-from=\"([^\"]+)\""), attribute(html, "data-valid-until=\"([^\"]+)\""));

        // setTicket must have stored the ticket in TicketStorage under the order id, already
        // LOADED.
        Ticket ticket = TicketStorage.getInstance().findTicketById(id);
        assertEquals(Ticket.State.LOADED, ticket.getStatus());
        // Only the first fetcher that accepts the ticket shows it; if none does, nothing opens and
        // the cast to TicketDetailFragment below throws.
        for (TicketFetcher fetcher : TicketFetcherRegistry.fetchers) {
            if (fetcher.canFetch(ticket)) {
                fetcher.showTicket(app, ticket);
                break;
            }
        }
        TestApp.settle();

        TicketDetailFragment detail = (TicketDetailFragment) app.getCurrentScreen();
        assertNotNull("ticket name as title", TestApp.find(app, "Day ticket"));
        WebView view = detail.getView().findViewById(de.talnolor.common.R.id.ticket_web_content);
        assertTrue(view.isShown() && view.getHeight() > 0 && view.getWidth() > 0);
        // The detail's web view gets its content through loadDataWithBaseURL, so the last such
        // call holds the ticket's markup.
        String shown = Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Ticket code") && shown.contains("7.50 EUR"));
    }

    @Test
    public void pageDialogShows() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Tickets");
        TicketWebFragment shop = (TicketWebFragment) app.getCurrentScreen();
        TicketJsBridge bridge = (TicketJsBridge) Shadows.shadowOf(shop.webView).getJavascriptInterface("WebViewTicketing");

        // the page's script calls the bridge on the web view's own thread, not the main one
        TestApp.onWorkerThread(() -> bridge.showDialog("Order", "Payment received", "OK"));
        TestApp.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // android.R.id.message holds the bridge call's second argument.
        assertEquals("Payment received", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Returns group 1 of the first match; with no match the assertion fails and prints the whole
     * text.
     */
    private static String attribute(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /** The body of a 2xx answer, else the status. */
    private static String request(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Output is only enabled when there is a body, so a GET with a null body sends nothing.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Integer division picks out the status class, e.g. 402 / 100 = 4, so every non-2xx answer
        // returns its code.
        if (status / 100 != 2) {
            return String.valueOf(status);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buffer);
        }
        // The whole answer is buffered, then decoded as UTF-8.
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
