// Stand-in for the Matomo (Piwik) Android tracker SDK's Tracker: completes each request with the
// site, visitor, session and url parameters and hands it to the dispatcher, which sends it to the
// tracking url the app configures.
package m.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

/**
 * Requests merge the stored visitor and user ids, start a new visit on the first call or after
 * over 30 idle minutes, and get site, API and url fields before queueing; unlike the SDK's
 * Tracker, this adds no user agent or screen resolution.
 */
public class d {
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    public final a a_1;
    public final e config;
    public final String b_4;
    public final String g;
    public final c_2 i;
    public final Object e = new Object();
    public long l = 0L;
    public boolean m_3 = false;
    public final m.a.a.f.a f;
    public final SharedPreferences prefs;
    public final Random random = new Random();

    public d(a matomo, e config) {
        this.a_1 = matomo;
        this.config = config;
        this.b_4 = config.a;
        this.g = config.c;
        this.prefs = matomo.b.getSharedPreferences("org.matomo.sdk_" + config.c, Context.MODE_PRIVATE);
        this.m_3 = prefs.getBoolean("tracker.optout", false);
        this.i = new c_2();
        String visitorId = prefs.getString("tracker.visitorid", null);
        if (visitorId == null) {
            visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("tracker.visitorid", visitorId).apply();
        }
        i.c(b.VISITOR_ID, visitorId);
        i.c(b.USER_ID, prefs.getString("tracker.userid", null));
        this.f = new m.a.a.f.a(config.a);
    }

    public SharedPreferences a() {
        return prefs;
    }

    /** Tracks one request: unless opted out, it is completed and queued for sending. */
    public d d(c_2 trackMe) {
        if (m_3) {
            return this;
        }
        c_2 request = new c_2(i);
        request.params.putAll(trackMe.params);
        long now = System.currentTimeMillis();
        synchronized (e) {
            if (l == 0L || now - l > SESSION_TIMEOUT) {
                request.put("new_visit", "1");
            }
            l = now;
        }
        request.put("idsite", Integer.toString(config.b));
        request.put("rec", "1");
        request.put("apiv", "1");
        request.put("send_image", "0");
        request.put("rand", Integer.toString(random.nextInt(100000)));
        String path = request.a(b.URL_PATH);
        String base = config.d != null ? config.d : "";
        if (path == null) {
            request.c(b.URL_PATH, base);
        } else if (!path.contains("://")) {
            request.c(b.URL_PATH, base.endsWith("/") && path.startsWith("/") ? base + path.substring(1)
                    : base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path);
        }
        f.add(request);
        return this;
    }
}
