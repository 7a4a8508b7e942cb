/*
 * Wraps an Attribute to give it an icon and a readable description. The constructor translates the
 * attribute code through a shared table loaded once from the haf_attrib raw properties and derives
 * a drawable name from the result, which getIcon resolves with a default fallback. getDescription
 * turns the attribute's argument list into localized text, replacing each $-token and the
 * arguments after it with a formatted string. When that yields nothing, it falls back to the
 * attribute's own description.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.push.subscription.Attribute;
import app.hci.util.HciUtils;
import app.util.AppUtils;

import de.talnolor.common.R;

import androidx.core.content.ContextCompat;

import java.util.Hashtable;

/**
 * A wrapper for {@link Attribute}s that provides access to the description (text) and its icon.
 *
 */
public class TalnolorAttribute {

    public final Context context;
    public final Attribute attribute;

    public final String iconName;

    /**
     * Shared by all instances and filled on the first construction; maps a trimmed attribute code
     * to the name used in the icon resource.
     */
    public static Hashtable<String, String> attribTranslations;

    public TalnolorAttribute(Context context, Attribute attribute)
    {
        this.context = context;
        this.attribute = attribute;

        String code = attribute.getCode();
        if (attribTranslations == null) {
            attribTranslations = app.common.AppUtils.loadRawProperties(this.context, "haf_attrib");
        }
        String name = attribTranslations.get(code.trim());
        // Codes without a translation are used as they are, so code WC with no entry gives the
        // icon name haf_attr_WC.
        if (name == null) {
            name = code;
        }

        this.iconName = "haf_attr_" + name;
    }

    public Drawable getIcon() {
        // Falls back to the default attribute drawable when no drawable has that name; a zero id
        // yields no icon.
        int iconId = BitmapUtils.getDrawableResourceIdOrDefault(context, iconName, R.drawable.haf_attribute_default);
        if (iconId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, iconId);
    }

    /**
     * Retrieves the localized description of this {@code TalnolorAttribute} from its corresponding {@link Attribute}.
     * As {@link Attribute}s are raw data objects without localization, this function performs the necessary string translations
     * and formatting (i.e. expanding any provided arguments).
     * If no description can be built this way, {@link Attribute#getDescription()} is used.
     *
     * @return a formatted and localized description of the respective {@link Attribute}.
     */
    public String getDescription() {
        String description = null;

        if (attribute != null) {
            // Starts empty so tokens can be appended; only arguments starting with $ are read as
            // tokens, and the arguments after a token are its parameters.
            description = "";
            for (int i = 0; i < attribute.getArgs().length; i++) {
                String text = attribute.getArgs()[i];
                if (text != null && text.startsWith("$")) {
                    int length = description.length();
                    // The space is added before the token's value is known, so a token that yields
                    // nothing still leaves a separator.
                    if (length > 0) {
                        description += " ";
                    }
                    TextLength style = TextLength.NORMAL;
                    String value = null;

                    if (attribute.getArgs().length >= i) {
                        switch (attribute.getArgs()[i]) {
                            case "$WALK_TEXT":
                                // A missing parameter adds nothing; an empty or null one uses the
                                // default walking text.
                                if (attribute.getArgs().length > (i + 1)) {
                                    String arg = attribute.getArgs()[i + 1];
                                    if (arg != null && arg.length() != 0) {
                                        value = arg;
                                    } else {
                                        value = context.getResources().getString(R.string.attrib_text_walk_default);
                                    }
                                }
                                break;

                            case "$DIST":
                                if (attribute.getArgs().length > (i + 1)) {
                                    String arg = attribute.getArgs()[i + 1];
                                    if (arg != null && arg.length() != 0) {
                                        // The parameter is a whole number of meters; non-numeric
                                        // text throws NumberFormatException.
                                        final int sizeInMeters = Integer.parseInt(arg);
                                        String formatted = AppUtils.formatDistance(context, sizeInMeters);
                                        value = context.getResources().getString(R.string.attrib_text_distance, formatted);
                                    }
                                }
                                break;

                            case "$DUR_W2C":
                                if (attribute.getArgs().length > (i + 1)) {
                                    String arg = attribute.getArgs()[i + 1];
                                    if (arg != null && arg.length() != 0) {
                                        // The next arg is a TALNOLOR time string converted to
                                        // minutes.
                                        final int minutes = HciUtils.parseHciTime(arg);
                                        // The minutes are formatted as delay text in NORMAL length
                                        // and placed into the attrib_text_dur_w2c template.
                                        String formatted = AppUtils.formatDelay(context, minutes, style);
                                        value = context.getResources().getString(R.string.attrib_text_dur_w2c, formatted);
                                    }
                                }
                                break;

                            // Both tokens share the parsing and formatting; only the string
                            // template differs, chosen by the inner switch.
                            case "$DUR_W2D":
                            case "$DUR_ST":
                                if (attribute.getArgs().length > (i + 1)) {
                                    String arg = attribute.getArgs()[i + 1];
                                    if (arg != null && arg.length() != 0) {
                                        final int minutes = HciUtils.parseHciTime(arg);
                                        final String formatted = AppUtils.formatDelay(context, minutes, style);

                                        int id = R.string.attrib_text_dur_st;
                                        switch (attribute.getArgs()[i]) {
                                            case "$DUR_W2D":
                                                id = R.string.attrib_text_dur_w2d;
                                                break;
                                            case "$DUR_ST":
                                                id = R.string.attrib_text_dur_st;
                                                break;
                                        }
                                        value = context.getResources().getString(id, formatted);
                                    }
                                }
                                break;

                            case "$ZONE_ARR":
                                // Needs two non-empty parameters after the token; both go into the
                                // zone template in their order.
                                if (attribute.getArgs().length > (i + 2)) {
                                    String arg1 = attribute.getArgs()[i + 1];
                                    String arg2 = attribute.getArgs()[i + 2];
                                    if (arg1 != null && arg1.length() != 0 && arg2 != null && arg2.length() != 0) {
                                        value = context.getResources().getString(R.string.attrib_text_az_id, arg1, arg2);
                                    }
                                }
                                break;
                        }
                    }
                    // Unknown tokens, and tokens whose parameters are missing, leave value null
                    // and add no text.
                    if (value != null) {
                        description += value;
                    }
                }
            }
            // An empty result becomes null so that the check below switches to the attribute's own
            // description.
            if (description.length() <= 0) {
                description = null;
            }
        }
        if (TextUtils.isEmpty(description)) {
            //use default description
            if (attribute != null) {
                description = attribute.getDescription();
            }
        }

        // Never returns null: with no attribute or no description the result is the empty string.
        return description != null ? description : "";
    }
}
