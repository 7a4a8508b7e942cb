/*
 * A WebViewClient that checks HTTPS requests against TLS public key pins, shows a small inline
 * error page on load failures, and hands store, mail, PDF and phone links to other apps. For each
 * pinned host, shouldInterceptRequest first opens its own HttpsURLConnection with a TlsPinning
 * verifier. If that handshake or check fails, it returns an empty response. Otherwise it returns
 * null, and the WebView loads the page itself. Both onReceivedError variants go through
 * showErrorPage.
 */
package app.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppUtils;
import app.web.pinning.DomainConfig;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * This web client will validate the TLS certificate using public key pinning
 * by overriding {@link #shouldInterceptRequest(WebView, WebResourceRequest)}.
 */
public class PinningWebClient extends WebViewClient {

    public Context context;
    public TlsPinning pinning;

    public PinningWebClient(Context context) {
        super();

        this.context = context;
        // The pin configuration is read once here for host lookups; a failed read leaves
        // pinning.domainConfigs null.
        this.pinning = new TlsPinning(context);
    }

    public final void showErrorPage(final WebView view, String description) {
        // Offline devices get the generic offline text instead of the WebView's error description.
        String message = AppUtils.isNetworkConnected(context) ? description : context.getString(R.string.haf_error_device_offline);

        // load the error page after the current processing ends
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // load data url with hard-coded HTML
            String html = new StringBuilder("<html>")
                    .append("<head><title>")
                    .append(context.getString(R.string.haf_error_caption))
                    .append("</title></head>")
                    .append("<body><h4>")
                    .append(context.getString(R.string.haf_error_caption))
                    .append("</h4>")
                    .append("<p>")
                    .append(message)
                    .append("</p></body>")
                    .append("</html>")
                    .toString();

            // load page
            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }, 10);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older form of the error callback passes the description straight to the error page.
        showErrorPage(view, description);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Pair<String, String> credentials = new Pair<>(null, null);

        if (credentials.first != null && credentials.second != null) {
            handler.proceed(credentials.first, credentials.second);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse nullResponse = null;
        Uri url = request.getUrl();

        if (url == null) return null;

        // Non-HTTPS requests, and every request while SSL_PINNING_ENABLED is false, are left to
        // the WebView's own loading.
        if (!"https".equals(url.getScheme())) {
            return null;
        }

        if (!MainConfig.instance2.getBoolean("SSL_PINNING_ENABLED", false)) {
            return null;
        }

        if (pinning.domainConfigs == null) {
            // A pin file that failed to parse blocks every HTTPS request by answering with an
            // empty response.
            return new WebResourceResponse(null, null, null);
        }

        DomainConfig config = pinning.findDomainConfig(url.getHost());
        if (config == null) {
            // Hosts without a matching domain-config load without a pin check.
            return null;
        }

        try {
            URL obj = new URL(url.toString());
            HttpsURLConnection urlConnection = (HttpsURLConnection) obj.openConnection();
            urlConnection.setRequestMethod(request.getMethod());

            Map<String, String> requestHeaders = request.getRequestHeaders();
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // The pin check runs in this verifier during connect(). A rejected host makes
            // connect() throw an IOException, which is caught below.
            urlConnection.setHostnameVerifier(new TlsPinning(context));
            urlConnection.connect();
            // Only the handshake is used; no response is read, and the WebView fetches the page
            // itself once null is returned.
            urlConnection.disconnect();

        } catch (IOException e) {
            if (AppUtils.isDebugBuild()) {
                Log.e("TlsPinning", "Error in SSL pinning", e);
            }

            // Returning an empty response keeps the WebView from loading the real resource.
            return new WebResourceResponse(null, null, null);
        }

        return nullResponse;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri _url = Uri.parse(url);

        // external app links are opened outside of the browser
        if ("market".equals(_url.getScheme()) || "play.google.com".equals(_url.getHost()) || "mailto".equals(_url.getScheme()) || (_url.getLastPathSegment() != null && _url.getLastPathSegment().endsWith(".pdf"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, _url);
            AppUtils.startActivitySafely(context, intent);
            return true;
        }

        // tel: links open the dialer only on devices with telephony; elsewhere they fall through
        // and load in the WebView.
        if ("tel".equals(_url.getScheme()) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            AppUtils.startActivitySafely(context, callIntent);
            return true;
        }

        // all other links are opened inside the WebView
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources such as images are ignored, so one failing asset doesn't replace
        // the whole page.
        if (request.isForMainFrame()) {
            // A missing error or description gives an empty message.
            String description = "";
            if (error != null && error.getDescription() != null) {
                description = error.getDescription().toString();
            }

            showErrorPage(view, description);
        }
    }
}
