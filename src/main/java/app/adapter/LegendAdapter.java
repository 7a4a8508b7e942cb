/*
 * Builds the legend rows from the holders that pass the filter, keeping their index order. A
 * filter match uses the filter list's contains, so it goes by the holders' equals. getView then
 * makes a text row with a scaled product icon for each kept holder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.ProductIcon;
import app.connection.details.ListAdapterBase;
import app.push.subscription.Holder;
import app.push.subscription.Icon;
import app.push.subscription.IndexedList;
import app.push.subscription.LineProduct;

/**
 * The legend of the products used in a connection: each product's icon and name. Only the
 * entries in the filter list are shown; a null filter shows all.
 */
public class LegendAdapter extends ListAdapterBase {

    public final Context context;
    public final List<Holder<?>> items = new ArrayList<>();

    public LegendAdapter(Context context, IndexedList<?> entries, List<? extends Holder<?>> filter) {
        this.context = context;
        for (int i = 0; i < entries.size(); i++) {
            Holder<?> entry = entries.get(i);
            if (filter == null || filter.contains(entry)) {
                items.add(entry);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new row is built on every call; no view is reused.
        Object item = items.get(position).getItem();
        TextView row = new TextView(context);
        // This is 4 dp in pixels, e.g. 8 px at density 2. The icon gap is twice that (16 px) and
        // the icon height six times that (48 px).
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        row.setPadding(0, padding, 0, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(2 * padding);
        ProductIcon icon = null;
        if (item instanceof LineProduct) {
            row.setText(((LineProduct) item).getName());
            icon = new ProductIcon(context, (LineProduct) item);
        } else if (item instanceof Icon) {
            row.setText(((Icon) item).getIconName());
            icon = new ProductIcon(context, (Icon) item);
        } else {
            // Items that are neither a product nor an icon get their string form and no icon.
            row.setText(String.valueOf(item));
        }
        Drawable drawable = icon != null ? icon.getDrawable() : null;
        if (drawable != null) {
            int size = 6 * padding;
            // The width keeps the icon's aspect ratio at the fixed height: a 30 by 20 icon at 48
            // px high gets 48*30/20 = 72 px. Multiplying before dividing keeps integer precision,
            // and max(1, …) keeps a zero height out of the divisor.
            drawable.setBounds(0, 0, size * drawable.getIntrinsicWidth() / Math.max(1, drawable.getIntrinsicHeight()), size);
            row.setCompoundDrawablesRelative(drawable, null, null, null);
        }
        return row;
    }
}
