// Stand-in for the Matomo (Piwik) Android tracker SDK's DefaultDispatcher: queued requests are sent
// as HTTP GET requests to the tracking API url by a background thread, which waits between rounds
// on the sleep token (released to send at once) and keeps the requests a failed round could not send.
package m.a.a.f;

import m.a.a.c_2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Requests are sent as one GET each, in queue order. A failed send ends the round, and the thread
 * stops once the queue is empty or the failed rounds since the last full success pass three; add
 * starts it again. Unlike the SDK's dispatcher, which bundles several queued requests into one
 * POST, this never batches them.
 */
public class a {
    public static final long DISPATCH_INTERVAL = 120 * 1000L;
    public static final int MAX_RETRIES = 3;

    public final String apiUrl;
    public final List<String> queue = new ArrayList<>();
    public final Semaphore c = new Semaphore(0);
    public volatile int i = 0;
    public volatile boolean running = false;

    public a(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void add(c_2 request) {
        String query = toQuery(request);
        synchronized (queue) {
            queue.add(query);
        }
        a();
    }

    /** Starts the dispatch thread; false when it was already running. */
    public synchronized boolean a() {
        if (running) {
            return false;
        }
        running = true;
        Thread thread = new Thread(this::run, "Tracker-Dispatcher");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public void run() {
        while (true) {
            List<String> round;
            synchronized (queue) {
                round = new ArrayList<>(queue);
            }
            int sent = 0;
            for (String query : round) {
                if (!send(query)) {
                    break;
                }
                sent++;
            }
            synchronized (queue) {
                queue.subList(0, sent).clear();
                if (sent == round.size()) {
                    i = 0;
                } else {
                    i++;
                }
                if (queue.isEmpty() || i > MAX_RETRIES) {
                    synchronized (this) {
                        running = false;
                    }
                    return;
                }
            }
            try {
                c.tryAcquire(DISPATCH_INTERVAL, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                synchronized (this) {
                    running = false;
                }
                return;
            }
        }
    }

    public boolean send(String query) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl + (apiUrl.contains("?") ? "&" : "?") + query).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String toQuery(c_2 request) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
