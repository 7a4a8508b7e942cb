/*
 * Shows one transit line's status row with a product signet, an optional product icon, a summary
 * badge coloured by the status's from-icon, and a label badge coloured by its to-icon. setProduct
 * stores the LineProductModel. refresh, posted to the main thread, shows, hides and colours each
 * child from product.lineStatus, and falls back to an unknown colour and string. refresh runs
 * again on attach whenever a product is set. The signet, icon and badge views are null-checked
 * before use, so layouts may omit them.
 */
package de.talnolor.location.info;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.ProductIcon;
import app.common.ViewUtilsKt;
import app.push.subscription.StyleBase;
import app.display.LineProductModel;

import de.talnolor.common.R;
import de.talnolor.ui.view.ProductSignetView;

public class LineStatusLineView extends LinearLayout {

    public ProductSignetView productSignet;
    public TextView himCountText, percentageText;
    public ImageView nextIcon, productIcon;
    /**
     * Defaults to true and can be overridden from XML. When true, the product icon is INVISIBLE,
     * so it still takes up space.
     */
    public boolean hideIcon = true;
    public LineProductModel product;

    public LineStatusLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(de.talnolor.android.R.layout.haf_view_line_status_line, this, true);
        if (attrs != null) {
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LineStatusLineView, 0, 0);
            try {
                // Reads index 0 of the LineStatusLineView styleable. The array is recycled in
                // finally even if the read throws.
                hideIcon = typedArray.getBoolean(0, true);
            } finally {
                typedArray.recycle();
            }
        }

        productSignet = (ProductSignetView) findViewById(R.id.text_line_status_name);
        percentageText = (TextView) findViewById(R.id.text_line_status_percentage);
        himCountText = (TextView) findViewById(R.id.text_line_status_himcount);
        nextIcon = (ImageView) findViewById(R.id.image_line_next);
        productIcon = (ImageView) findViewById(R.id.image_location_product);
        if (productIcon != null) {
            productIcon.setVisibility(hideIcon ? INVISIBLE : VISIBLE);
        }
        // The bottom divider shows only when the icon is hidden and the haf_dividers_enabled
        // resource is true.
        ViewUtilsKt.setVisibleSimple(findViewById(R.id.divider_bottom), hideIcon && context.getResources().getBoolean(R.bool.haf_dividers_enabled));
    }

    /**
     * Reads product without a null check, so product must be set first. Example: a lineStatus
     * whose getFromIcon is null yields the unknown colour.
     */
    public final int getPercentageColor() {
        int defaultPercentageColor = ContextCompat.getColor(getContext(), R.color.haf_line_status_percentage_unknown);
        if (product.lineStatus != null && product.lineStatus.getFromIcon() != null) {
            return product.lineStatus.getFromIcon().getBackgroundColor();
        }
        return defaultPercentageColor;
    }

    /**
     * refresh calls this only when hasPercentage holds, which already requires a from-icon, so the
     * fallback is not reached from there.
     */
    public final int getPercentageTextColor() {
        int defaultPercentageTextColor = ContextCompat.getColor(getContext(), R.color.haf_line_status_percentage_unknown);
        if (product.lineStatus != null && product.lineStatus.getFromIcon() != null) {
            return product.lineStatus.getFromIcon().getTextColor();
        }
        return defaultPercentageTextColor;
    }

    public final String getPercentageText() {
        String defaultPercentageText = getContext().getString(R.string.haf_location_line_percentage_unknown);
        if (product.lineStatus != null && product.lineStatus.getSummary() != null) {
            return product.lineStatus.getSummary();
        }
        return defaultPercentageText;
    }

    /**
     * Needs a to-icon and a non-empty label; a status whose label is "" hides the label badge.
     */
    public final boolean hasHimMessages() {
        return this.product.lineStatus != null && this.product.lineStatus.getToIcon() != null && this.product.lineStatus.getLabel() != null && !this.product.lineStatus.getLabel().isEmpty();
    }

    public void refresh() {
        ProductIcon arrow = new ProductIcon(this.getContext(), product);
        // The drawable is applied only when the icon is shown, but the visibility below is
        // reapplied on every refresh.
        if (!hideIcon && productIcon != null) {
            productIcon.setImageDrawable(arrow.getDrawable());
        }

        if (productIcon != null) {
            productIcon.setVisibility(hideIcon ? INVISIBLE : VISIBLE);
        }

        if (productSignet != null)
            productSignet.setProductAndVisibility(product);
        if (percentageText != null) {
            // Needs a from-icon and a non-empty summary. Otherwise the badge is GONE and gives up
            // its space, unlike the label badge below, which turns INVISIBLE and keeps it.
            if (hasPercentage()) {

                percentageText.setVisibility(View.VISIBLE);
                percentageText.setText(getPercentageText());
                // SRC_ATOP tints the badge's background drawable with the colour and keeps the
                // drawable's shape.
                percentageText.getBackground().setColorFilter(getPercentageColor(), PorterDuff.Mode.SRC_ATOP);
                percentageText.setTextColor(getPercentageTextColor());
            } else {
                percentageText.setVisibility(View.GONE);
            }
        }

        if (himCountText != null) {
            if (hasHimMessages()) {
                StyleBase himicon = product.lineStatus.getToIcon();
                if (himicon != null) {
                    himCountText.getBackground().setColorFilter(himicon.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    himCountText.setTextColor(himicon.getTextColor());
                }
                // The label is shown as given, with no count formatting.
                himCountText.setText(product.lineStatus.getLabel());
                himCountText.setVisibility(View.VISIBLE);
            } else {
                himCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final boolean hasPercentage() {
        return product.lineStatus != null && product.lineStatus.getFromIcon() != null && this.product.lineStatus.getSummary() != null && !this.product.lineStatus.getSummary().isEmpty();
    }

    @Override
    public void onAttachedToWindow() {
        // Re-renders on attach only when a product has been set, because refresh dereferences
        // product.
        if (product != null)
            AppUtils.runOnMainThread(this::refresh);
        super.onAttachedToWindow();
    }

    public void setNextIconVisibility(int visibility) {
        if (nextIcon != null) {
            nextIcon.setVisibility(visibility);
        }
    }

    public void setProduct(LineProductModel product) {
        this.product = product;
        // A null product only clears the field without refreshing, so the last rendered state
        // stays on screen.
        if (product != null)
            AppUtils.runOnMainThread(this::refresh);
    }
}
