/*
 * Shows one stored HTML ticket inside a WebView. The constructor keeps the ticket and makes the
 * back action return to the parent screen. onAttach uses the ticket name as the title.
 * onCreateView turns on JavaScript, adds a bridge under the name the ticket pages call, and loads
 * the ticket's HTML.
 */
package app.ticket.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppConfig;
import app.ui.base.BaseFragment;

import de.talnolor.android.R;
import de.talnolor.ticketing.Ticket;

import java.util.HashMap;

public class TicketDetailFragment extends BaseFragment {

    public Ticket ticket;

    public TicketDetailFragment(BaseFragment parent, Ticket ticket) {
        this.ticket = ticket;
        backAction = () -> pushFragment(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitleText(ticket.getName());
        requestMenuSetup();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.haf_screen_ticket, container, false);
        WebView webView = v.findViewById(de.talnolor.common.R.id.ticket_web_content);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // The bridge gets no shop context, no reconstruction key, an empty helper map and no data
        // helper, so here requestAuthCode does nothing and getShopContext, getReconstructionKey
        // and requestData return null.
        TicketJsBridge bridge = new TicketJsBridge(requireContext(), getNavigator(), this,
                null, null, new HashMap<>(), null
        );
        webView.addJavascriptInterface(bridge, "WebViewTicketing");

        // Only HTML tickets that have content are loaded; for any other ticket the WebView stays
        // blank.
        if (ticket != null && ticket.getTicketObjectType() != null &&
                ticket.getTicketObject() != null &&
                ticket.getTicketObjectType().equals(Ticket.TicketType.HTML)) {
            String content = ticket.getTicketObject();
            // The base URL is the TICKETING_WEB_SHOP_URL preference, or null when that preference
            // is unset.
            webView.loadDataWithBaseURL(AppConfig.instance.preferences.getString("TICKETING_WEB_SHOP_URL", null), content, "text/html", "utf-8", null);
        }

        return v;
    }
}
