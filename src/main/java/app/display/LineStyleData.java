/*
 * Holds line drawing attributes in public mutable fields and exposes them through the LineInfo
 * getters, filled either from another LineInfo, from an Icon, or by direct assignment. The getters
 * map fields to differently named accessors: getWidth returns backgroundColor, getWeight returns
 * foregroundColor, getShape returns borderColor and getColor returns zIndex. Equality and hashing
 * both go through LineUtil, so instances compare against any LineInfo implementation.
 */
package app.display;

import app.push.subscription.Icon;
import app.push.subscription.LineInfo;
import app.push.subscription.LineUtil;

import de.talnolor.data.TalnolorDataTypes;

public class LineStyleData implements LineInfo {
    public int backgroundColor = 0;

    public int foregroundColor = 0;

    public int borderColor = 0;

    public Icon startIcon;

    public Icon endIcon;

    public int zIndex = 0;

    public TalnolorDataTypes.LineStyle lineStyle = TalnolorDataTypes.LineStyle.SOLID;

    public LineStyleData() {
    }

    /**
     * A null source leaves the defaults: zero colours, null icons and SOLID style. zIndex is not
     * read from the source, so it stays 0.
     */
    public LineStyleData(LineInfo other) {
        if (other == null) {
            return;
        }

        backgroundColor = other.getWidth();
        foregroundColor = other.getWeight();
        borderColor = other.getShape();
        lineStyle = other.getLineStyle();
        startIcon = other.getLineColorInfo();
        endIcon = other.getLineIcon();
    }

    /**
     * Weight and width are read crosswise here: icon.getWeight lands in backgroundColor, which
     * getWidth returns. endIcon stays null and lineStyle stays SOLID.
     */
    public LineStyleData(Icon icon) {
        if (icon == null) return;
        backgroundColor = icon.getWeight();
        foregroundColor = icon.getWidth();
        borderColor = icon.getShape();
        startIcon = icon;
    }

    @Override
    public int getColor() {
        return zIndex;
    }

    @Override
    public int getWidth() {
        return backgroundColor;
    }

    @Override
    public int getWeight() {
        return foregroundColor;
    }

    @Override
    public int getShape() {
        return borderColor;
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
        return lineStyle;
    }

    @Override
    public int hashCode() {
        return LineUtil.hashLine(this);
    }

    @Override
    public boolean equals(Object other) {
        // Any LineInfo is accepted, not only LineStyleData, so a LineStyleData can equal an
        // HciLineStyle.
        if (other instanceof LineInfo) {
            return LineUtil.equalLines(this, (LineInfo) other);
        }
        return false;
    }
}
