/*
 * Builds one row per attribute that passes the filter, wrapping the item in a TalnolorAttribute
 * for its description and icon. getText is kept apart from getView so that subclasses can change
 * only the text, as the journey adapter adds stop names. isDeviation is read each time a row is
 * built.
 */
package app.main.ui.details;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.common.TalnolorAttribute;
import app.connection.details.FilteredAdapter;
import app.push.subscription.Attribute;
import app.push.subscription.Holder;
import app.push.subscription.IndexedList;

/**
 * Rows of a section's attributes (those in the filter list): the attribute's icon and its
 * localized description. In a deviation section the texts are bold.
 */
public class AttributeAdapter extends FilteredAdapter {

    public final Context context;
    /**
     * Set this before rows are built; rows already made keep their typeface.
     */
    public boolean isDeviation;

    public AttributeAdapter(Context context, IndexedList<Attribute> attributes, List<Holder<Attribute>> filter) {
        super(attributes, filter);
        this.context = context;
    }

    /**
     * Converts dp to whole pixels, e.g. 8 dp at density 2.0 gives 16 px.
     */
    public int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    /** The text shown for the attribute at the position. */
    public CharSequence getText(int position) {
        TalnolorAttribute attribute = new TalnolorAttribute(context, items.get(position).getItem());
        String description = attribute.getDescription();
        // A missing description becomes an empty string, so rows and content descriptions never
        // get null.
        return description != null ? description : "";
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new TextView is built on every call; no view is reused.
        TalnolorAttribute attribute = new TalnolorAttribute(context, items.get(position).getItem());
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(2), 0, dp(2));
        row.setCompoundDrawablePadding(dp(8));
        row.setText(getText(position));
        if (isDeviation) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        }
        Drawable icon = attribute.getIcon();
        if (icon != null) {
            int size = dp(20);
            // Compound drawables are drawn within their bounds, so the icon needs a 20 dp square
            // set first; relative placement puts it at the start side, the right in right-to-left
            // layouts.
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawablesRelative(icon, null, null, null);
        }
        return row;
    }
}
