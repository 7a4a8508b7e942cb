package app.rss.storage;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The image of a news channel or item: its id, where it comes from and, once loaded, its bytes.
 */
public class RssImage {
    public String id;
    public String title;
    public String url;
    public String externalUrl;
    public byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The loaded image, or null while no (readable) bytes are there.
     */
    public Drawable toDrawable() {
        if (data == null || data.length == 0) {
            return null;
        }
        android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }
}
