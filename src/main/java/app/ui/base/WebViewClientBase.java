/*
 * Relays web view events and requests to a host client: page title, load progress, file choosing
 * and the location permission prompt. Each host method forwards to the host when one is set and
 * otherwise does nothing, so a subclass at the end of the chain overrides them to do the real
 * work. The file chooser and the location prompt each register a one-shot listener first. They
 * then start the activity or permission request with their own request code, and the listener
 * answers the web view's callback when the matching result arrives.
 */
package app.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.core.ActivityResultListener;
import app.permission.PermissionResultCallback;

/**
 * Chrome client of an in-app web view. Page title and progress, file choosing and location
 * permission prompts are passed to a host: a subclass overrides the host methods, and a client
 * made with a host forwards them to it.
 */
public class WebViewClientBase extends WebChromeClient {

    /**
     * These request codes let each one-shot listener pick its own result out of all the results
     * the host passes on, so they must differ from any other code the host uses.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 7301;
    public static final int REQUEST_CODE_GEOLOCATION = 7302;

    /**
     * Null for a client made without a host; then every host method below does nothing unless a
     * subclass overrides it.
     */
    public final WebViewClientBase host;

    public WebViewClientBase() {
        this.host = null;
    }

    public WebViewClientBase(WebViewClientBase host) {
        this.host = host;
    }

    public void setTitle(String title) {
        if (host != null) {
            host.setTitle(title);
        }
    }

    public void setProgress(int progress) {
        if (host != null) {
            host.setProgress(progress);
        }
    }

    public void addResultListener(ActivityResultListener listener) {
        if (host != null) {
            host.addResultListener(listener);
        }
    }

    public void removeResultListener(ActivityResultListener listener) {
        if (host != null) {
            host.removeResultListener(listener);
        }
    }

    public void addListener(PermissionResultCallback listener) {
        if (host != null) {
            host.addListener(listener);
        }
    }

    public void removeListener(PermissionResultCallback listener) {
        if (host != null) {
            host.removeListener(listener);
        }
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        if (host != null) {
            host.requestPermissions(permissions, requestCode);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (host != null) {
            host.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        setTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     final FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        // The listener is registered before the activity starts, so it is already listening when
        // the result comes back.
        addResultListener(new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
                    return;
                }
                // The listener removes itself on the first matching result, so each chooser
                // answers its callback once.
                removeResultListener(this);
                filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            }
        });
        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        // Returning true tells the web view that this client handles the chooser and will answer
        // filePathCallback.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        addListener(new PermissionResultCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode != REQUEST_CODE_GEOLOCATION) {
                    return;
                }
                removeListener(this);
                // An empty result array, as from an interrupted request, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The last argument, false, means the web view does not keep this decision for the
                // origin.
                callback.invoke(origin, granted, false);
            }
        });
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_GEOLOCATION);
    }
}
