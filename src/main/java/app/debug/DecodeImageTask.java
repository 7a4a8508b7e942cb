package app.debug;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.requestlog.RequestLogEntry;

/**
 * Decodes a logged response body as an image and shows it in the view model; a body that is no
 * image gives no picture. Runs off the main thread.
 */
public class DecodeImageTask implements Runnable {

    public final byte[] responseBody;
    public final LogDetailsViewModel viewModel;
    public final RequestLogEntry entry;

    public DecodeImageTask(byte[] responseBody, LogDetailsViewModel viewModel, RequestLogEntry entry) {
        this.responseBody = responseBody;
        this.viewModel = viewModel;
        this.entry = entry;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
        // Only the entry still shown gets the picture.
        if (viewModel.entry == entry) {
            viewModel.responseImage.postValue(bitmap);
        }
    }
}
