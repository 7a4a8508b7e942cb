package app.ticketing.lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.core.AppComponents;
import app.ticketing.TicketService;

/**
 * Connector to the outside ticketing library (TICKETING_SYSTEM LIB, 4). Stand-in: the vendor's library
 * can't be had here, so it sells nothing: a ticket address opens in the browser, a provider's shop is
 * only logged.
 */
public class LibraryTicketService implements TicketService {

    @Override
    public void openTicketProvider(String provider) {
        Log.i("LibraryTicketService", "no ticketing library here for provider " + provider);
    }

    @Override
    public void openTicket(AppComponents components, String url) {
        components.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
