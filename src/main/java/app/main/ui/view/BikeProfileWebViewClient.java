package app.main.ui.view;

import android.content.Context;
import android.webkit.WebView;

import app.common.ViewUtilsKt;
import app.web.PinningWebClient;

import de.talnolor.ui.view.ProductLineView;

/**
 * Loads a section's bike height profile page and hides the view's progress indicator once the
 * page is there.
 */
public class BikeProfileWebViewClient extends PinningWebClient {

    public final ProductLineView view;

    public BikeProfileWebViewClient(ProductLineView view, Context context) {
        super(context);
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        ViewUtilsKt.setVisible(view.findViewById(de.talnolor.common.R.id.progress_bike_height_profile), false);
    }
}
