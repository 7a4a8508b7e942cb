/*
 * Adapts an HCI drawable line style to LineInfo. Only the start and end icons are resolved at
 * construction, by index into the common icon list. Every other getter reads drawableStyle on each
 * call. A null style yields zero colours, SOLID style and null icons. Equality and hashing go
 * through LineUtil, like other LineInfo types.
 */
package app.talnolor.journey;

import app.push.subscription.Icon;
import app.push.subscription.LineInfo;
import app.push.subscription.LineUtil;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIDrawableLineStyle;
import de.talnolor.hci.model.HCIDrawableLineStyleType;
import de.talnolor.hci.model.HCIProduct;

import app.hci.util.HciUtils;

public class HciLineStyle implements LineInfo {

    public HCIDrawableLineStyle drawableStyle;
    public Icon startIcon;
    public Icon endIcon;

    public HciLineStyle() {

    }

    /**
     * common is dereferenced only when style is non-null, so it may be null only together with
     * style. Both icons are looked up with HciUtils.getItemOrNull using the style's start and end
     * icon indices, then wrapped with the product.
     */
    public HciLineStyle(HCICommon common, HCIDrawableLineStyle style, HCIProduct product) {
        drawableStyle = style;
        if (drawableStyle != null) {
            startIcon = new ProductIcon(HciUtils.getItemOrNull(common.getIcoL(), drawableStyle.getSIcoX()), product);
            endIcon = new ProductIcon(HciUtils.getItemOrNull(common.getIcoL(), drawableStyle.getEIcoX()), product);
        }
    }

    @Override
    public int getColor() {
        // The null check on getZIdx guards the unboxing, and a missing z index reads as 0.
        return drawableStyle != null && drawableStyle.getZIdx() != null?
                drawableStyle.getZIdx() :
                0;
    }

    @Override
    public int getWidth() {
        // Constant 0 regardless of the style.
        return 0;
    }

    @Override
    public int getWeight() {
        // The background colour goes through HciUtils.toArgb and is returned as the weight.
        return drawableStyle != null?
                HciUtils.toArgb(drawableStyle.getBg()) :
                0;
    }

    @Override
    public int getShape() {
        // The border colour goes through HciUtils.toArgb and is returned as the shape.
        return drawableStyle != null?
                HciUtils.toArgb(drawableStyle.getBrd()) :
                0;
    }

    @Override
    public Icon getLineColorInfo() {
        return startIcon;
    }

    @Override
    public Icon getLineIcon() {
        return endIcon;
    }

    @Override
    public TalnolorDataTypes.LineStyle getLineStyle() {
        HCIDrawableLineStyleType type = drawableStyle != null? drawableStyle.getType() : null;
        // Only DOT maps to DOTTED. Every other type, and a missing style or type, maps to SOLID.
        return type == HCIDrawableLineStyleType.DOT?
                TalnolorDataTypes.LineStyle.DOTTED :
                TalnolorDataTypes.LineStyle.SOLID;
    }

    @Override
    public int hashCode() {
        return LineUtil.hashLine(this);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LineInfo) {
            return LineUtil.equalLines(this, (LineInfo) other);
        }
        return false;
    }

}
