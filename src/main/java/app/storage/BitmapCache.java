/*
 * Bitmaps stored and fetched by the int id that put returns.
 */
package app.storage;

import android.graphics.Bitmap;

public interface BitmapCache {
    void remove(int id);
    Bitmap get(int id);
    int put(Bitmap bitmap);
}
