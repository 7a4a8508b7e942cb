package app.ticket.web;

import android.content.Context;

/**
 * Interface to encapsulate the launch of external browsers for the TicketWebFragment.
 */
public interface BrowserManager {

    void onAttach(Context context);

    void onDetach(Context context);

    boolean openExternal(Context context, String url);

}
