package app.map.overlay2;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads a network map's preview in the background and shows it in the image view, unless the view
 * has meanwhile been given to another map.
 */
public class NetworkPreviewLoader extends AsyncTask<Void, Void, Bitmap> {
    public final NetworkMap networkMap;
    public final WeakReference<ImageView> imageView;

    public NetworkPreviewLoader(NetworkMap networkMap, ImageView imageView) {
        this.networkMap = networkMap;
        this.imageView = new WeakReference<>(imageView);
    }

    /**
     * Starts the loading on the thread pool.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return networkMap.getLargeIcon(networkMap.context);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = imageView.get();
        if (bitmap != null && view != null && view.getTag() == this) {
            view.setImageBitmap(bitmap);
        }
    }
}
