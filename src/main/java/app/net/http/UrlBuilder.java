/*
 * Builds request URLs from a scheme, host, path and query parameters, and offers two static
 * helpers: resolveUrl swaps a resource-scheme URL for the stored string and fills in language
 * placeholders, and openConnection2 opens a connection with optional hostname pinning. The
 * parameter table is instance state, so anything added stays for every later build on the same
 * object.
 */
package app.net.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.common.AppUtils;
import app.web.TlsPinning;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class UrlBuilder
{


    public static String resolveUrl(Context context, String url)
    {
        if (url == null) {
            return null;
        }

        Uri uri = Uri.parse(url);
        // A URL with the haf_res_url scheme names a string resource by its host part, and the
        // whole URL is replaced by that resource's text before any placeholder is filled in.
        if ("haf_res_url".equals(uri.getScheme())) {
            String host = uri.getHost();
            url = app.util.AppUtils.getStringResource(context, host, -1);
        }

        // replace the language placeholders with the configured language keys
        int pos;

        // Only the first occurrence of each placeholder is replaced, and matching is
        // case-sensitive, so a second <LANG> stays in the URL.
        pos = url.indexOf("<LANG>");
        if (pos > -1) {
            String lang = context.getString(R.string.haf_config_language_key);
            url = url.substring(0, pos) + lang + url.substring(pos + "<LANG>".length());
        }

        pos = url.indexOf("<LANG2>");
        if (pos > -1) {
            String lang = context.getString(R.string.haf_config_language_key2);
            url = url.substring(0, pos) + lang + url.substring(pos + "<LANG2>".length());
        }

        pos = url.indexOf("%3cLANG2%3e");
        if (pos > -1) {
            String lang = context.getString(R.string.haf_config_language_key2);
            url = url.substring(0, pos) + lang + url.substring(pos + "%3cLANG2%3e".length());
        }

        pos = url.indexOf("<LANG3>");
        if (pos > -1) {
            String lang = context.getString(R.string.haf_config_language_key3);
            url = url.substring(0, pos) + lang + url.substring(pos + "<LANG3>".length());
        }

        return UrlConfig.stripProtocol(url);
    }

    public static URLConnection openConnection2(Context context, String spec) throws IOException
    {
        URL url = new URL(spec);
        URLConnection conn = url.openConnection();
        // The verifier can be set here because openConnection does not connect yet; it is applied
        // only when the flag is true (default false) and the connection is HTTPS.
        if (MainConfig.instance.getBoolean("SSL_PINNING_ENABLED", false) && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier(new TlsPinning(context));
        }
        return conn;
    }

    public String scheme = "https";
    public String host;
    public String path;

    public boolean secure = false;
    public Hashtable<String, String> params = new Hashtable<String, String>();

    public UrlBuilder(String host, String path)
    {
        this.host = host;
        this.path = path;
    }

    /**
     * A null key or value is rejected with both shown in the message; a repeated key replaces the
     * earlier value.
     */
    public final void addParam(String key, String value)
    {
        if (key == null || value == null) {
            throw new IllegalArgumentException("Incomplete URI parameter: " + key + "=" + value);
        }
        params.put(key, value);
    }

    public void addDeviceParams(Context context)
    {
        addParam("androidversion", AppUtils.getVersionName(true));

        // Only androidversion is added on every call; the client fields need this system property.
        // For SDK_INT 30, clientSystem becomes Android30.
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            addParam("htype", platform);

            if (MainConfig.instance.preferences.values.containsKey("CLIENTLAYOUT")) {
                addParam("clientLayout", MainConfig.instance.preferences.getString("CLIENTLAYOUT", null));
            }
            addParam("clientType", "ANDROID");
            addParam("clientDevice", platform);

            String osVersion = "Android" + Build.VERSION.SDK_INT;
            addParam("clientSystem", osVersion);
        }
    }

    public final String build()
    {
        StringBuilder result = new StringBuilder(scheme);
        result.append("://");
        if (!TextUtils.isEmpty(host)) {
            result.append(host);
            // A slash is inserted only after a written host when the path lacks one, so host h and
            // path p give h/p.
            if (path != null && !path.startsWith("/")) {
                result.append("/");
            }
        }
        if (path != null) {
            result.append(path);
        }

        if (params.size() > 0) {
            char lastChar = result.charAt(result.length() - 1);
            // No separator is added if the URL already ends with ? or &; otherwise & follows an
            // existing ?, else ? is used.
            if (lastChar != '?' && result.charAt(result.length() - 1) != '&') {
                result.append(result.indexOf("?") >= 0 ? '&' : '?');
            }
        }

        // Each parameter, the last one included, is followed by &, in Hashtable order rather than
        // insertion order; an empty value writes the key alone.
        for (Map.Entry<String, String> param : params.entrySet()) {
            result.append(Uri.encode(param.getKey()));
            if (!TextUtils.isEmpty(param.getValue())) {
                result.append('=');
                result.append(Uri.encode(param.getValue()));
            }
            result.append('&');
        }

        return result.toString();
    }
}
