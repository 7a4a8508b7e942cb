package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view that loads its picture from an address in the background and shows it when it
 * has arrived; a listener is told of the picture (null where loading failed).
 */
public class OnlineImageView extends ImageView {

    /** Told when the picture has been loaded (null where it could not be). */
    public interface DownloadCompleteListener {
        void onDownloadComplete(Drawable drawable);
    }

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadCompleteListener downloadCompleteListener;
    private String imageUrl;

    public OnlineImageView(Context context) {
        this(context, null);
    }

    public OnlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadCompleteListener(DownloadCompleteListener listener) {
        this.downloadCompleteListener = listener;
    }

    /**
     * Loads and shows the picture at the address; null loads nothing. A picture that arrives
     * after another address was set is dropped.
     */
    public void setImageUrl(final String url) {
        this.imageUrl = url;
        if (url == null || url.isEmpty()) {
            return;
        }
        LOADER.execute(() -> {
            Drawable drawable = load(url);
            mainHandler.post(() -> {
                if (!url.equals(imageUrl)) {
                    return;
                }
                if (drawable != null) {
                    setImageDrawable(drawable);
                }
                DownloadCompleteListener listener = downloadCompleteListener;
                if (listener != null) {
                    listener.onDownloadComplete(drawable);
                }
            });
        });
    }

    private Drawable load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
            }
        } catch (Exception e) {
            Log.w("OnlineImageView", "image not loaded: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
