/*
 * Resolves a display icon for an item by trying, in order, an emoji drawable named after its icon
 * key, the item's own bitmap, and a generated initials badge sized like the emoji mask. Initials
 * badges sit in a static map shared by all instances and keyed by the initials text. Template
 * items are built from a resource array of indices into the icon-id array, with texts taken from a
 * parallel array. getInitials reduces a name to at most two characters, or a question mark.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.talnolor.common.R;
import de.talnolor.data.ralnevik.RalneVikItem;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RalneVikIcons {

    public final String[] iconIds;
    public final Resources resources;
    public final Context context;
    /**
     * Static so badges outlive instances; created lazily under the class lock and backed by a
     * synchronized Hashtable.
     */
    public static Map<String, Drawable> drawableCache;

    public RalneVikIcons(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.iconIds = resources.getStringArray(R.array.haf_ralnevik_icon_ids);

        TypedValue scale = new TypedValue();
        resources.getValue(R.dimen.haf_ralnevik_emoji_scale, scale, true);
    }

    public static synchronized Map<String, Drawable> getDrawableCache() {
        if (drawableCache == null) {
            drawableCache = new Hashtable<String, Drawable>();
        }
        return drawableCache;
    }

    @Nullable
    public Drawable getIcon(@NonNull RalneVikItem item) {
        Drawable result = getEmojiDrawable(item.getIconKey());
        if (result == null) {
            Bitmap b = item.getBitmap();
            result = b != null ? new BitmapDrawable(resources, b) : null;
        }
        if (result == null) {
            result = getInitialsDrawable(item.getInitials());
        }
        return result;
    }

    @Nullable
    public Drawable getEmojiDrawable(@Nullable String iconKey) {
        // A null or empty key gives null; otherwise the resource name is the emoji prefix plus the
        // key lower-cased with the ROOT locale, so the device language has no effect.
        return TextUtils.isEmpty(iconKey)
                ? null :
                BitmapUtils.getDrawableByName(context, "haf_emoji_" + iconKey.toLowerCase(Locale.ROOT));
    }

    @Nullable
    public RalneVikItem getTemplateItem(int position) {
        int[] templateIcons = resources.getIntArray(R.array.haf_ralnevik_template_icons);
        // Positions past the template list give null; each stored value indexes into iconIds.
        if (position >= templateIcons.length) {
            return null;
        }

        int iconIndex = templateIcons[position];
        String iconId = iconIds[iconIndex];
        String text = getText(iconId);

        return new RalneVikItem(text, iconId, null, position);
    }

    public String getText(String iconId) {
        // A linear search finds the id's index, which then selects the same entry in the text
        // array; an unknown id or a shorter text array gives null.
        int index = -1;
        if (iconId != null) {
            for (int i = 0; i < iconIds.length; i++) {
                if (iconId.equals(iconIds[i])) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return null;
        }
        String[] texts = resources.getStringArray(R.array.haf_ralnevik_texts);
        return index < texts.length ? texts[index] : null;
    }

    @Nullable
    public Drawable getInitialsDrawable(String initials) {
        if (initials == null || initials.length() == 0) {
            return null;
        }
        // A badge is built once per distinct initials string and reused afterwards.
        if (getDrawableCache().containsKey(initials)) {
            return getDrawableCache().get(initials);
        }

        Drawable maskDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_emoji_mask);
        if (maskDrawable == null) {
            return null;
        }

        // The badge takes the mask's intrinsic width and height.
        Bitmap b = BitmapUtils.createInitialsBitmap(
                context,
                initials,
                maskDrawable.getIntrinsicWidth(),
                maskDrawable.getIntrinsicHeight());

        BitmapDrawable bd = new BitmapDrawable(resources, b);

        getDrawableCache().put(initials, bd);

        return bd;
    }

    public static String getInitials(String name) {
        String initials;

        if (name.length() > 0 && name.length() <= 2) {
            // take any initials as they are
            initials = name.toUpperCase();
        } else {
            // the following expression matches the first character of each word
            Pattern pattern = Pattern.compile("((^| )[\\wÄÁÀÂÅÆÉÈÊÎÖÓÒÔØÜÚÙÛäáàâåæéèêîöóòôøüúùû])");
            Matcher m = pattern.matcher(name);
            String initials1 = "", initials2 = "";
            // Collects the first letter of each word: initials2 keeps the first two regardless of
            // case, initials1 only uppercase ones, and the loop stops at two uppercase letters.
            // Example: "Anna maria Berg" gives A, m, B, so initials1 is "AB" and initials2 is
            // "Am".
            while (m.find() && initials1.length() < 2) {
                String part = m.group().trim();
                if (initials2.length() < 2) {
                    initials2 += part;
                }
                if (Character.isUpperCase(part.charAt(0))) {
                    initials1 += part;
                }
            }
            // Uppercase initials win, then the upper-cased first letters, then "?" when no word
            // start matched, as with an empty name.
            initials = (initials1.length() > 0) ? initials1 :
                    (initials2.length() > 0) ? initials2.toUpperCase() :
                            "?";
        }

        return initials;
    }
}
