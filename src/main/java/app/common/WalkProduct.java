/*
 * Product icon for walking sections, holding the line info whose style and sort key it exposes.
 * The context-only constructor uses the walk product key with a plain line carrying the app's walk
 * line style. getSortKey uses the line's weight only when the line is not simple and the server
 * version is 1.24 or above. Otherwise it uses the inherited color, or the product id when the
 * color is -1.
 */
package app.common;

import android.content.Context;

import app.push.subscription.Leg;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.SimpleLine;

import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes.LineStyle;
import de.talnolor.data.TalnolorDataTypes;

/**
 * Product for walking sections.
 */
public class WalkProduct extends ProductIcon {
    public final LineInfo product;

    public WalkProduct(Context context) {
        super(context, context.getResources().getString(R.string.haf_prodkey_walk));
        this.product = new SimpleLine(null, null, null, AppUtils.getWalkLineStyle());
    }

    public WalkProduct(Context context, Part part, LineInfo product) {
        super(context, part);
        this.product = product;
    }

    public WalkProduct(Context context, Leg part, LineInfo product) {
        super(context, part);
        this.product = product;
    }

    public static WalkProduct create(Context context, Leg part) {
        // The leg's origin serves as the line info.
        return new WalkProduct(context, part, part.getOrigin());
    }

    public static boolean isSupported(LineInfo product) {
        // true for simple lines or server versions below 1.24
        return product instanceof SimpleLine || app.common.AppUtils.getHciVersionNumber() < 1.24;
    }

    public int getSortKey() {
        if (isSupported(product)) {
            return getColor() == -1 ? getProductId() : getColor();
        } else {
            return product.getWeight();
        }
    }

    public TalnolorDataTypes.LineStyle getLineStyle() {
        return product.getLineStyle();
    }
}
