package app.debug;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import de.talnolor.android.R;

/**
 * Watches the image response for changes and updates the image view with the new response image.
 */
public final class LogResponseObserver<T> implements androidx.lifecycle.Observer {
	public final ResponsePageFragment fragment;

	public LogResponseObserver(ResponsePageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(@Nullable Object value) {
		// A null value clears the image. Nothing happens while the fragment has no view.
		Bitmap responseImage = (Bitmap) value;
		ImageView imageResponse = (ImageView) fragment.findCachedView(R.id.image_log_response);
		if (imageResponse != null) {
			imageResponse.setImageBitmap(responseImage);
		}
	}
}
