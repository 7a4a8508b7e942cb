package de.talnolor.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.common.AppUtils;
import app.core.ActivityResultListener;
import app.core.AppConfig;
import app.core.WebViewCallbacks;
import app.permission.PermissionResultCallback;
import app.ui.base.WebViewClientBase;
import app.web.PinningWebClient;

import de.talnolor.android.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for showing a url in a {@link WebView}. The url is passed as the
 * {@code url} query parameter of the intent's data uri.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Checks that the uri uses the inter app scheme with the {@code webview} host.
     */
    public static boolean isInterAppWebViewUri(Context context, Uri uri) {
        // A null uri, another scheme or another host all give false, so the caller can pass the
        // intent data unchecked.
        return uri != null
                && context.getString(R.string.haf_inter_app_scheme).equals(uri.getScheme())
                && "webview".equals(uri.getHost());
    }

    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    public final List<PermissionResultCallback> permissionListeners = new ArrayList<>();

    public WebView webView;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public int orientationLockToken;

    public final String readTitleExtra() {
        if (getIntent() != null) {
            // An empty title is treated like a missing one, so the toolbar keeps its default
            // title.
            String providedTitle = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(providedTitle)) {
                return providedTitle;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config is set up before super.onCreate and before the AppConfig lookup further down.
        app.core.TalnolorBaseActivity.initConfig(this);
        super.onCreate(savedInstanceState);

        // set up view
        setContentView(R.layout.haf_activity_webview);
        progressBar = findViewById(R.id.progress_webview);

        toolbar = findViewById(R.id.toolbar);
        // The navigation icon is a close icon, and the home item closes the activity rather than
        // going back in the page history.
        toolbar.setNavigationIcon(R.drawable.haf_action_clear);
        toolbar.setNavigationContentDescription(R.string.haf_descr_close_action);
        String title = readTitleExtra();
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webview);

        // Two different clients: the chrome client gets WebViewClientBase with callbacks to this
        // activity, while page loading goes through PinningWebClient.
        final WebViewClientBase client = new WebViewClientBase(new WebViewCallbacks(this));
        webView.setWebChromeClient(client);
        webView.setWebViewClient(new PinningWebClient(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (AppConfig.instance.getBoolean("WEBVIEW_SET_USER_AGENT", false)) {
            webSettings.setUserAgentString(AppUtils.getUserAgent(this));
        }
        // Compatibility mode lets some insecure content load inside secure pages instead of all of
        // it being blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (isInterAppWebViewUri(this, uri)) {
                String url = uri.getQueryParameter("url");
                // Only http and https, in any letter case, are loaded; a missing url or a scheme
                // such as file or javascript leads to the error toast.
                String scheme = url != null ? Uri.parse(url).getScheme() : null;
                if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                    webView.loadUrl(url);
                } else {
                    showErrorAndFinish(R.string.haf_error_url_invalid);
                }
            } else {
                showErrorAndFinish(R.string.haf_error_url_invalid);
            }
        } else {
            showErrorAndFinish(R.string.haf_error_url_missing);
        }

        // The token must be kept for unlockOrientation in onDestroy. The lock is also taken when
        // an error above has already called finish, and onDestroy still releases it.
        orientationLockToken = app.util.AppUtils.getLocationService(this).lockOrientation();
        if (!AppUtils.debugEnabled) {
            // Portrait is enforced only when debugging is off.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.util.AppUtils.getLocationService(this).unlockOrientation(orientationLockToken);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the activity closes only when the page cannot go back
        // further.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public final void showErrorAndFinish(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each registered listener gets every result, in the order it was added, after the base
        // class has handled it.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded like activity results: every listener sees every request code and must pick
        // out its own.
        for (PermissionResultCallback listener : permissionListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
