/*
 * Builds a web view that fills its parent, gives it a PinningWebClient, loads the configured page
 * into it and wraps it in an alert dialog whose one button closes it; the constructor does all
 * this at once.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppConfig;
import app.web.PinningWebClient;

/**
 * Builds the dialog that shows the configured what's-new page (WHATS_NEW_URL) with a button to
 * close it. The caller shows {@link #dialog}.
 */
public class WhatsNewDialogBuilder {

    public final Activity activity;
    public final WebView webView;
    public final Dialog dialog;

    public WhatsNewDialogBuilder(Activity activity) {
        this.activity = activity;
        this.webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new PinningWebClient(activity));
        // With no AppConfig instance or no configured address nothing is loaded, and the dialog
        // shows an empty web view.
        String url = AppConfig.getInstance() != null ? AppConfig.getInstance().getWhatsNewUrl() : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        // The dialog is only created here; nothing is shown until the caller shows it.
        this.dialog = new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
    }
}
