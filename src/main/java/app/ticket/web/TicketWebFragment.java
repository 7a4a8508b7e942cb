/*
 * Hosts a web ticket shop in a WebView and lets the page and the app talk both ways. onAttach
 * makes the fragment the activity's ACTION_VIEW handler and, for the EOS ticketing system, creates
 * and registers the auth and data helpers. onCreateView then builds a TicketJsBridge over those
 * helpers and loads the shop URL. Links to another host go to an external browser through the
 * BrowserManager, and load errors show an inline error page. Results go back to the page by
 * running its resultData and setAuthCode functions, and onDetach undoes the registrations made in
 * onAttach.
 */
package app.ticket.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;
import app.core.TalnolorBaseActivity;
import app.core.IntentHandler;
import app.ticketing.TicketingSystem;
import app.ui.base.BaseFragment;
import app.web.PinningWebClient;

import de.talnolor.ticketing.web.EosDataRequestHelper;
import de.talnolor.ticketing.web.EosTicketAuthenticationHelper;
import de.talnolor.ticketing.web.TicketAuthenticationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketWebFragment extends BaseFragment implements IntentHandler {

    public BaseFragment parentScreen;
    public WebView webView;
    public String url;
    public String shopContext;
    public String reconstructionKey;
    public BrowserManager browserManager;
    public boolean confirmOnLeave;
    public EosDataRequestHelper dataRequestHelper;
    /**
     * The bridge shares this map by reference, so requestAuthCode sees helpers that onAttach adds
     * or onDetach removes later.
     */
    public Map<String, TicketAuthenticationHelper> authHelpers = new HashMap<>();

    public TicketWebFragment(String url, @Nullable String shopContext, @Nullable String reconstructionKey, BaseFragment parentScreen, boolean confirmOnLeave) {
        super();
        this.parentScreen = parentScreen;
        this.url = url;
        this.shopContext = shopContext;
        this.reconstructionKey = reconstructionKey;
        this.confirmOnLeave = confirmOnLeave;

        BrowserManager bm;
        try {
            // The browser manager class is loaded by name. If it is absent or cannot be created,
            // the stack trace is printed and FallbackBrowserManager is used instead.
            bm = (BrowserManager) Class.forName("de.talnolor.ticketing.web.ChromeCustomTabsExternalBrowserManager").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            bm = new FallbackBrowserManager();
        }
        this.browserManager = bm;
    }

    /**
     * Turns a value into a single-quoted JavaScript literal for the javascript: calls below, and
     * null becomes the bare word null; for example, it's 50% becomes 'it\'s 50\x25'.
     */
    public final String toJsString(@Nullable String argument) {
        if (argument == null) {
            return "null";
        }
        // Escape the value so it cannot leave the JavaScript string literal
        String escaped = argument.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");
        return "'" + escaped + "'";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(de.talnolor.android.R.layout.haf_screen_ticket_web, container, false);

        webView = v.findViewById(de.talnolor.common.R.id.ticket_web_content);
        // With caching off, each visit loads the shop pages from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptEnabled(true);

        // dataRequestHelper is passed as a value, not shared like the map, so it has to be set
        // already; onAttach creates it and runs before onCreateView in the fragment lifecycle.
        TicketJsBridge bridge = new TicketJsBridge(requireContext(), getNavigator(), parentScreen,
                shopContext, reconstructionKey, authHelpers, dataRequestHelper
        );
        webView.addJavascriptInterface(bridge, "WebViewTicketing");
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new PinningWebClient(getContext()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When the device has no network, the WebView's error description is replaced by
                // the app's offline message.
                if (!AppUtils.isNetworkConnected(TicketWebFragment.this.getContext())) {
                    description = TicketWebFragment.this.getContext().getString(de.talnolor.android.R.string.haf_error_device_offline);
                }
                String errorstring = "<html><head><title>" + TicketWebFragment.this.getContext().getResources().getString(de.talnolor.android.R.string.haf_error_caption) + "</title></head>" +
                        "<body><h4>" + TicketWebFragment.this.getContext().getResources().getString(de.talnolor.android.R.string.haf_error_caption) + "</h4><p>" + description + "</p></body></html>";
                view.loadDataWithBaseURL(null, errorstring, "text/html", "UTF-8", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares the requested host with the host of the start URL, ignoring case. For
                // example, starting on host A, a link to host B opens outside the app, while
                // another path on host A stays in the WebView.
                Uri newUri = Uri.parse(url);
                Uri oldUri = Uri.parse(TicketWebFragment.this.url);
                String host2 = newUri.getHost();
                String host1 = oldUri.getHost();
                // A URL with no host, such as a data: URL, stays in the WebView. If the start URL
                // has no host, any URL that has one opens outside the app.
                if (host2 != null && !host2.equalsIgnoreCase(host1)) {
                    // If there is no external browser, show a message to the user
                    if (!browserManager.openExternal(TicketWebFragment.this.requireContext(), url)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TicketWebFragment.this.requireContext());
                        builder.setTitle(de.talnolor.android.R.string.haf_error_caption);
                        builder.setMessage(de.talnolor.common.R.string.haf_error_no_browser_installed);
                        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, null);
                        builder.show();
                    }

                    // True stops the WebView from loading the URL itself, whether or not a browser
                    // opened it.
                    return true;
                }

                return false;
            }
        });

        webView.loadUrl(url);

        return v;
    }

    public void sendResultData(@Nullable String rc, @Nullable String screen, @Nullable String data, @Nullable String message) {
        // Posted to the main thread because WebView calls must run there; the page needs a global
        // resultData function that takes four arguments.
        AppUtils.runOnMainThread(() -> webView.loadUrl("javascript:resultData(" + toJsString(rc) + "," + toJsString(screen) + "," + toJsString(data) + "," + toJsString(message) + ")"));
    }

    public void sendAuthCode(String state, String redirectUri, String code, String error) {
        // Runs on the caller's thread; onSessionExpired and handleIntent reach it through
        // runOnMainThread.
        webView.loadUrl("javascript:setAuthCode(" + toJsString(state) + "," + toJsString(redirectUri) + "," + toJsString(code) + "," + toJsString(error) + ")");
    }

    /**
     * The shop session ended while the page asked for data: the page gets the shop's auth answer
     * "session_expired", so it can ask for a new login.
     */
    public void onSessionExpired(@Nullable String accessToken) {
        TicketAuthenticationHelper helper = authHelpers.get("eos_shop");
        if (helper instanceof EosTicketAuthenticationHelper) {
            ((EosTicketAuthenticationHelper) helper).reportError("session_expired", accessToken);
        } else {
            // Without an EOS helper the page is called directly with setAuthCode(null, 'eos_shop',
            // 'session_expired', null).
            AppUtils.runOnMainThread(() -> sendAuthCode(null, "eos_shop", "session_expired", null));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ((TalnolorBaseActivity) talnolorContext.getPlaceholder()).intentHandlers.put(Intent.ACTION_VIEW, this);

        browserManager.onAttach(getContext());

        requestMenuSetup();
        // Back asks before leaving when confirmOnLeave is set, and otherwise returns straight to
        // the parent screen.
        backAction = () -> {
            if (confirmOnLeave) {
                showLeaveDialog();
            } else {
                getNavigator().navigateTo(parentScreen, null, 9);
            }
        };

        // Helpers exist only for the EOS system. For any other system authHelpers stays empty and
        // dataRequestHelper stays null, so the bridge's auth and data calls do nothing.
        if (app.util.AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            authHelpers.put("eos_shop", new EosTicketAuthenticationHelper(requireActivity(), this));
            dataRequestHelper = new EosDataRequestHelper(requireActivity(), this);
        }
        for (TicketAuthenticationHelper authHelper : authHelpers.values()) {
            authHelper.register();
        }

        if (dataRequestHelper != null) {
            dataRequestHelper.register();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((TalnolorBaseActivity) talnolorContext.getPlaceholder()).intentHandlers.remove(Intent.ACTION_VIEW);

        browserManager.onDetach(getContext());

        for (TicketAuthenticationHelper authHelper : authHelpers.values()) {
            ((EosTicketAuthenticationHelper) authHelper).errorSuppressed = true;
            authHelper.unregister();
        }
        // Removing the entry lets the next onAttach add a new helper. Because the bridge shares
        // this map, requestAuthCode finds no helper after detach.
        authHelpers.remove("eos_shop");
        if (dataRequestHelper != null) {
            dataRequestHelper.unregister();
        }
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        // Called for ACTION_VIEW intents, the action this fragment registered for with the
        // activity in onAttach.
        if (intent.getData() != null) {
            Uri data = intent.getData();

            List<String> params = data.getPathSegments();
            // Example: a URI whose path segments are [done] and whose query has code=abc gives
            // screen "done" and calls setAuthCode('abc','inter_app','code',null). A URI without a
            // path segment, or without code, sends nothing.
            String screen = params != null && params.size() > 0 ? params.get(0) : null;
            String eventType = data.getQueryParameter("code");

            if (eventType != null && screen != null) {
                AppUtils.runOnMainThread(() -> sendAuthCode(eventType, "inter_app", "code", null));
            }
        }
    }

    /**
     * The dialog uses the fragment's title. Yes goes to the parent screen just as back does, while
     * No or cancelling keeps the page open.
     */
    public final void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(getString(de.talnolor.common.R.string.haf_ticket_leave_dialog_question));
        builder.setPositiveButton(getString(de.talnolor.android.R.string.haf_yes), (dialog, which) -> {
            getNavigator().navigateTo(parentScreen, null, 9);
        });
        builder.setNegativeButton(getString(de.talnolor.android.R.string.haf_no), null);
        builder.setCancelable(true);
        builder.show();
    }
}
