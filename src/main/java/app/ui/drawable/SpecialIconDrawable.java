package app.ui.drawable;

import android.content.Context;
import android.graphics.Color;

/**
 * The icon of messages whose icon name is "C": a "C" on orange.
 */
public class SpecialIconDrawable extends LetterIconDrawable {

    public SpecialIconDrawable(Context context) {
        super(context, "C", Color.rgb(0xF0, 0x8C, 0x00), Color.WHITE);
    }
}
