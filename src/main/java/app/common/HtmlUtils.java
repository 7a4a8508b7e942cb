package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

/**
 * Helpers for showing HTML text.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    /**
     * Resolves the source of an {@code <img>} tag as the name of a drawable resource of the app,
     * e.g. {@code <img src="haf_ic_info"/>}, drawn at its intrinsic size. An unknown name gives
     * no image.
     */
    public static class DrawableImageGetter implements Html.ImageGetter {
        public final Context context;

        public DrawableImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            if (source == null) {
                return null;
            }
            String name = source;
            // "@drawable/name" and file-like names ("name.png") name the same resource
            int slash = name.lastIndexOf('/');
            if (slash >= 0) {
                name = name.substring(slash + 1);
            }
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId == 0) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    }
}
