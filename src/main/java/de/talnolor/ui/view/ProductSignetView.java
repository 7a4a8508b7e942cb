package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.push.subscription.Icon;
import app.push.subscription.LineProduct;

/**
 * The signet of a line or product: its name (for example "S1" or "Bus 42") on a rounded field in
 * the product's colour.
 */
public class ProductSignetView extends TextView {

    public ProductSignetView(Context context) {
        this(context, null);
    }

    public ProductSignetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(2 * padding, padding / 2, 2 * padding, padding / 2);
    }

    /** Shows the product's name on its colour; without a product the signet is empty. */
    public void setProduct(LineProduct product) {
        String name = product != null ? product.getName() : null;
        setText(name != null ? name : "");
        Icon icon = product != null ? product.getIcon() : null;
        int color = icon != null ? icon.getColor() : 0;
        if (color != 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
            setBackground(background);
        } else {
            setBackground(null);
        }
        setContentDescription(getText());
    }

    /** As {@link #setProduct}, and hidden while it has nothing to show. */
    public void setProductAndVisibility(LineProduct product) {
        setProduct(product);
        setVisibility(isEmpty() ? GONE : VISIBLE);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }
}
