/*
 * Receives the result of a photo capture: a finished bitmap, or a cancellation.
 */
package app.common;

import android.graphics.Bitmap;

public interface PhotoCallback {
    void onCancel();
    void onPhoto(Bitmap photo);
}
