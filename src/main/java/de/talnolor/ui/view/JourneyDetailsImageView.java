package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A picture of a journey (for example the vehicle) loaded from an address: run an
 * {@link ImageLoadTask} with the address; the view shows the picture when it has arrived, and
 * stays hidden where there is none. The loading callback is told of both outcomes where it wants.
 */
public class JourneyDetailsImageView extends ImageView {

    /** Told whether the picture could be loaded; both outcomes are optional. */
    public interface ImageLoadingCallback {
        default void onImageLoaded(Bitmap bitmap) {
        }

        default void onImageFailed() {
        }
    }

    private ImageLoadingCallback imageLoadingCallback;

    public JourneyDetailsImageView(Context context) {
        this(context, null);
    }

    public JourneyDetailsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    public void setImageLoadingCallback(ImageLoadingCallback callback) {
        this.imageLoadingCallback = callback;
    }

    /** Loads the picture of the first address given and shows it. */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            if (urls == null || urls.length == 0 || urls[0] == null) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.w("JourneyDetailsImage", "picture not loaded", e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                setImageBitmap(bitmap);
                setVisibility(VISIBLE);
                if (imageLoadingCallback != null) {
                    imageLoadingCallback.onImageLoaded(bitmap);
                }
            } else {
                setVisibility(GONE);
                if (imageLoadingCallback != null) {
                    imageLoadingCallback.onImageFailed();
                }
            }
        }
    }
}
