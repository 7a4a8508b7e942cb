/*
 * Shows one tariff ticket's entry view above a WebView that loads the ticket info URL, with a
 * progress bar that hides once loading reaches 100. The view tree is inflated once and cached in
 * the container field, so later onCreateView calls return the same tree. Back navigation pushes
 * the parent fragment given at construction.
 */
package app.tariff;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.common.ViewUtilsKt;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;
import app.web.PinningWebClient;

import de.talnolor.android.R;
import de.talnolor.tariff.TariffEntryView;

public class TariffWebViewFragment extends BindingFragment {

    public ProgressBar progressBar;
    public ViewGroup container;
    public String ticketInfo;
    public TariffEntryView.OnTariffClickListener tariffClickListener;
    public TariffBuilder.TariffTicket tariffDefinition;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field this.container caches the root; the container parameter is only the parent
        // used for inflation.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.haf_screen_ticket_webview, container, false);

            TariffEntryView tariffEntryView = this.container.findViewById(R.id.tariffentry_ticket_info);

            WebView wvTicketInfo = this.container.findViewById(R.id.webview_ticket_info);

            progressBar = this.container.findViewById(R.id.progress_ticket_info);

            // show tariff details
            if (tariffEntryView != null) {
                tariffEntryView.setTariffDefinition(tariffDefinition, false);
                if (tariffClickListener != null) {
                    // Without a listener, the entry view keeps whatever click behaviour it has by
                    // default.
                    tariffEntryView.setTariffClickListener(tariffClickListener);
                }
            }

            // open web page
            if (wvTicketInfo != null) {
                wvTicketInfo.getSettings().setDomStorageEnabled(true);
                wvTicketInfo.getSettings().setJavaScriptEnabled(true);
                // Returning false makes the WebView load every link itself instead of handing it
                // to another app.
                wvTicketInfo.setWebViewClient(new WebViewClient() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                wvTicketInfo.setWebChromeClient(new ProgressChromeClient());
                wvTicketInfo.loadUrl(ticketInfo);
                // Replaces the first client right after loadUrl is called. WebView calls whichever
                // client is set when each callback fires, so this one handles the page load and
                // later navigation.
                wvTicketInfo.setWebViewClient(new PinningWebClient(requireContext()));
            }
        }

        return this.container;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100; the bar is visible below 100 and hidden at 100.
            ViewUtilsKt.setVisibleSimple(progressBar, newProgress != 100);
        }
    }

    public TariffWebViewFragment(BaseFragment parentFragment, String ticketInfo, TariffBuilder.TariffTicket tariffDefinition, TariffEntryView.OnTariffClickListener tariffClickListener) {
        this.ticketInfo = ticketInfo;
        this.tariffDefinition = tariffDefinition;
        this.tariffClickListener = tariffClickListener;

        // Back goes to the given parent fragment by pushing it, not by popping this one.
        backAction = () -> pushFragment(parentFragment);
    }

}
