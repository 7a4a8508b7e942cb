package app.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Hashtable;

import app.common.AppUtils;
import de.talnolor.tracking.Webbug;
import app.web.PinningWebClient;

/**
 * A screen that shows a web page. The page is loaded when the screen is first shown; links that
 * the app handles itself are given to {@link #handleIntentUrl(String)}, and a page that failed to
 * load is loaded again through {@link #reloadOnError()} when the screen comes back.
 */
public class WebFragment extends BaseFragment {

    public final BaseFragment parentScreen;
    public String url;
    public final String titleText;
    public final boolean javascriptEnabled;
    public final boolean openLinksExternally;
    /** No cache and no cookies are kept for the page. */
    public boolean privacyMode;
    /** The page (and its state) stays when the screen's view is destroyed. */
    public boolean keepAlive;
    /** The screen stands on its own (a top-level screen, not below another one). */
    public boolean standalone;
    /** The screen name sent to the tracking when the screen is shown; none when null. */
    public String trackingName;
    /** Links (by their full address) that run the given action instead of being loaded. */
    public Hashtable<String, Runnable> linkHandlers;

    public WebView webView;
    public ProgressBar progressBar;
    public boolean firstShowDone;
    public boolean loadFailed;
    private boolean cookiesBlocked;
    private boolean cookiesAcceptedBefore;

    public WebFragment(BaseFragment parentScreen, String url, String title, boolean javascriptEnabled) {
        this(parentScreen, url, title, javascriptEnabled, false);
    }

    public WebFragment(BaseFragment parentScreen, String url, String title, boolean javascriptEnabled,
                       boolean openLinksExternally) {
        super();
        this.parentScreen = parentScreen;
        this.url = url;
        this.titleText = title;
        this.javascriptEnabled = javascriptEnabled;
        this.openLinksExternally = openLinksExternally;
        if (title != null) {
            setTitleText(title);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        FrameLayout root = new FrameLayout(context);
        if (webView == null || !keepAlive) {
            webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(javascriptEnabled);
            settings.setDomStorageEnabled(javascriptEnabled && !privacyMode);
            if (privacyMode) {
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
            }
            webView.setWebChromeClient(new ProgressClient());
            webView.setWebViewClient(new PageClient(context));
            firstShowDone = false;
        } else if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (privacyMode && !cookiesBlocked) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookiesAcceptedBefore = cookieManager.acceptCookie();
            cookieManager.setAcceptCookie(false);
            cookiesBlocked = true;
        }
        if (trackingName != null) {
            Webbug.trackScreen(getActivity(), trackingName);
        }
        if (!firstShowDone) {
            firstShowDone = true;
            onFirstShow();
        } else if (loadFailed) {
            reloadOnError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cookiesBlocked) {
            CookieManager.getInstance().setAcceptCookie(cookiesAcceptedBefore);
            cookiesBlocked = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!keepAlive && webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /** Called once, when the screen is shown for the first time: loads the page. */
    public void onFirstShow() {
        load(url);
    }

    /** Called when the screen is shown again after the page failed to load. */
    public void reloadOnError() {
        refresh();
    }

    /** Loads the page again. */
    public void refresh() {
        load(url);
    }

    /**
     * Loads the page with the given query parameters (without '?') added to its URL. With
     * clearHistory, going back does not return to the earlier pages.
     */
    public void loadWithParameters(final String parameters, final boolean clearHistory) {
        String target = url;
        if (parameters != null && !parameters.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + parameters;
        }
        final String finalTarget = target;
        AppUtils.runOnMainThread(() -> {
            load(finalTarget);
            if (clearHistory && webView != null) {
                webView.clearHistory();
            }
        });
    }

    public void load(String target) {
        if (webView == null || target == null) {
            return;
        }
        loadFailed = false;
        setLoading(true);
        webView.loadUrl(target);
    }

    public void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles a link the page opens. Links that are not web pages, and with openLinksExternally
     * all links to other pages, are passed to the system. Returns true when the link was handled
     * here and the web view must not load it.
     */
    public boolean handleIntentUrl(String link) {
        if (linkHandlers != null && linkHandlers.containsKey(link)) {
            linkHandlers.get(link).run();
            return true;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        boolean web = "http".equals(scheme) || "https".equals(scheme);
        if (web && !openLinksExternally) {
            return false;
        }
        if (!web && ("about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme))) {
            return false;
        }
        return AppUtils.startActivitySafely(requireContext(), new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public boolean isTopLevel() {
        return standalone || super.isTopLevel();
    }

    @Override
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBack();
    }

    public class ProgressClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setLoading(newProgress < 100);
        }
    }

    public class PageClient extends PinningWebClient {

        public PageClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            if (handleIntentUrl(link)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, link);
        }

        @Override
        public void onPageStarted(WebView view, String link, Bitmap favicon) {
            super.onPageStarted(view, link, favicon);
            setLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            super.onPageFinished(view, link);
            setLoading(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                loadFailed = true;
            }
            super.onReceivedError(view, request, error);
        }
    }
}
