package app.ui.drawable;

import android.content.Context;
import android.graphics.Color;

/**
 * The icon of a message whose icon is unknown: an "i" on grey.
 */
public class DefaultIconDrawable extends LetterIconDrawable {

    public DefaultIconDrawable(Context context) {
        super(context, "i", Color.GRAY, Color.WHITE);
    }
}
