/*
 * Rebuilds a horizontal row of product signets each time a connection is set. It walks the
 * sections in order and keeps only those that are line products and whose signet has something to
 * show, each with a 4 dp gap after it.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.LineProduct;

/**
 * The lines a connection uses, as a row of signets in the order they are ridden.
 */
public class SimpleProductsView extends LinearLayout {

    public SimpleProductsView(Context context) {
        this(context, null);
    }

    public SimpleProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Shows a signet for each section of the connection that rides a line. */
    public void setConnection(Connection connection) {
        // Clearing first keeps repeated calls from piling up signets, and a null connection leaves
        // an empty row.
        removeAllViews();
        if (connection == null) {
            return;
        }
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < connection.getSectionCount(); i++) {
            Leg section = connection.getSection(i);
            // Sections that are not line products get no signet, so a connection of a walk, a line
            // and a line shows two signets.
            if (!(section instanceof LineProduct)) {
                continue;
            }
            ProductSignetView signet = new ProductSignetView(getContext());
            signet.setProductAndVisibility((LineProduct) section);
            // A signet that is empty after setting its product is dropped, so it leaves no gap in
            // the row.
            if (signet.isEmpty()) {
                continue;
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(gap);
            addView(signet, params);
        }
    }
}
