package app.ui.base;

/**
 * Runs JavaScript code in a given {@link WebFragment}'s WebView.
 */
public class JavascriptLoader implements Runnable {

    public final WebFragment page;
    public final String script;

    /**
     * Runs the script by loading it as a javascript: URL in the page's WebView. The page's webView
     * must be set before this runs.
     */
    public JavascriptLoader(WebFragment page, String script) {
        this.page = page;
        this.script = script;
    }

    @Override
    public void run() {
        page.webView.loadUrl("javascript:" + script);
    }

}
