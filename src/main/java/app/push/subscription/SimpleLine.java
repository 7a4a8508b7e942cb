/*
 * Fixed line from a name, number and direction that serves as both LineInfo and Icon. Every style
 * number is 0, and it acts as its own color info.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes.LineStyle;
import de.talnolor.data.TalnolorDataTypes;

public class SimpleLine implements LineInfo, Icon {
    public final TalnolorDataTypes.LineStyle lineStyle;
    public final String lineDirection;
    public final String lineName;
    public final String lineNumber;

    public int getWidth() {
        return 0;
    }

    /**
     * The number is the icon name, so Icon.getText shows it.
     */
    public String getIconName() {
        return this.lineNumber;
    }

    public int getColor() {
        return 0;
    }

    public String getIconColor() {
        return null;
    }

    /**
     * The name fills the icon path.
     */
    public String getIconPath() {
        return this.lineName;
    }

    public int getWeight() {
        return 0;
    }

    public Icon getLineIcon() {
        return null;
    }

    public int getShape() {
        return 0;
    }

    /**
     * The direction fills the icon URL, so Icon.getFullName returns it.
     */
    public String getIconUrl() {
        return this.lineDirection;
    }

    public Icon getLineColorInfo() {
        // Returns itself, so its name, number and direction also serve as the color info.
        return this;
    }

    public TalnolorDataTypes.LineStyle getLineStyle() {
        return this.lineStyle;
    }

    /**
     * Argument order is name, number, direction; the style defaults to SOLID.
     */
    public SimpleLine(String string, String string2, String string3) {
        this(string, string2, string3, TalnolorDataTypes.LineStyle.SOLID);
    }

    public SimpleLine(String string, String string2, String string3, TalnolorDataTypes.LineStyle lineStyle2) {
        this.lineName = string;
        this.lineNumber = string2;
        this.lineDirection = string3;
        this.lineStyle = lineStyle2;
    }

    public ShapeType getIconStyle() {
        return null;
    }
}
