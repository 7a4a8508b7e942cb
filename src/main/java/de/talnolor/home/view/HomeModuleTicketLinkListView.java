/*
 * Builds a home-screen card that lists ticket links from two parallel string-array resources, with
 * one row per entry and a one-pixel divider between rows. A tap passes the matching descriptor to
 * openTicket, which picks a connector by the configured ticketing system. On the LIB path it opens
 * the provider named by a non-empty descriptor. On the EOS path it opens the tickets screen only
 * when the descriptor is null or empty.
 */
package de.talnolor.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppComponents;
import app.ticketing.TicketingSystem;
import app.ticketing.TicketService;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.ticketing.TicketEosConnector;

public class HomeModuleTicketLinkListView extends HomeModuleView {

    public AppComponents ticketContext;

    /**
     * Static entry point that the row listeners call; the index is passed in, but only the
     * descriptor reaches openTicket.
     */
    public static void handleItemClick(HomeModuleTicketLinkListView view, int index, Object ticketProvider) {
        view.openTicket(ticketProvider);
    }

    public HomeModuleTicketLinkListView(Context context) {
        super(context);
        inflateLayout(R.layout.haf_view_home_module_ticketlink_list);
        LinearLayout linearLayout = this.inflatedView.findViewById(de.talnolor.common.R.id.home_module_ticketlink_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout.LayoutParams sepParams;

        // Full width and 1 pixel high; every divider reuses this one params object.
        sepParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        String ticketLinks[] = getContext().getResources().getStringArray(R.array.haf_ticketlink_items);
        // Descriptors are read by the same index as the labels, so this array needs at least as
        // many entries as the label array, or tapping a later row throws
        // ArrayIndexOutOfBoundsException.
        String ticketLinkdescriptors[] = getContext().getResources().getStringArray(R.array.haf_ticketlink_descriptors);
        for (int i = 0; i < ticketLinks.length; i++) {
            // A divider goes before every row but the first, so three links give three rows and
            // two dividers.
            if (i > 0) {
                View separator = new View(getContext());
                separator.setBackgroundColor(ContextCompat.getColor(getContext(), de.talnolor.common.R.color.haf_divider));
                linearLayout.addView(separator, sepParams);
            }
            TextView listItem = (TextView) inflater.inflate(R.layout.haf_view_ticketlink_item, linearLayout, false);
            listItem.setText(ticketLinks[i]);
            // Effectively-final copy of the loop counter, so the lambda can capture it.
            final int index = i;
            listItem.setOnClickListener(v -> handleItemClick(this, index, ticketLinkdescriptors[index]));
            linearLayout.addView(listItem);
        }
    }

    public final void openTicket(Object ticketProvider) {

        if (AppUtils.isTicketingSystem(TicketingSystem.LIB)) {
            this.ticketContext.getNavigator();
            TicketService ticketService = AppUtils.createTicketingConnector(TicketService.class);
            // Requires a connector and a non-empty descriptor; the descriptor is cast to String
            // before it is passed on.
            if(ticketService != null && ticketProvider != null && !ticketProvider.equals(""))
              ticketService.openTicketProvider((String) ticketProvider);
        } else if (AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            TicketEosConnector ticketEosConnector = AppUtils.createTicketingConnector(TicketEosConnector.class);

            // The EOS connector gets the event bus and a fixed 0 as its second argument.
            if (ticketEosConnector != null && (ticketProvider == null || ticketProvider.equals("")))
                ticketEosConnector.showTicketsScreen(this.ticketContext.getEventBus(), 0);
        }
    }
}
