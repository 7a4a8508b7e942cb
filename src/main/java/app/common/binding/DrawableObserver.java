package app.common.binding;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

/**
 * Shows each observed drawable in an image view; null clears the image.
 */
public class DrawableObserver<T extends Drawable> implements Observer<T> {
    public final ImageView view;

    public DrawableObserver(ImageView view) {
        this.view = view;
    }

    @Override
    public void onChanged(T drawable) {
        view.setImageDrawable(drawable);
    }
}
