package app.common.binding;

import android.content.Context;

import java.util.Arrays;

/**
 * A text given by a string resource and its format arguments, resolved only when a context is at
 * hand (for example by the view it is bound to).
 */
public class TextResource {
    public final int resId;
    public final Object[] formatArgs;

    public TextResource(int resId, Object... formatArgs) {
        this.resId = resId;
        this.formatArgs = formatArgs;
    }

    /**
     * The resource's text, formatted with the arguments when there are any.
     */
    public CharSequence getText(Context context) {
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getText(resId);
        }
        return context.getString(resId, formatArgs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextResource)) {
            return false;
        }
        TextResource other = (TextResource) o;
        return resId == other.resId && Arrays.equals(formatArgs, other.formatArgs);
    }

    @Override
    public int hashCode() {
        return 31 * resId + Arrays.hashCode(formatArgs);
    }
}
