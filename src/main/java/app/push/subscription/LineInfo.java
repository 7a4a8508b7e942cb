/*
 * Line style: the StyleBase numbers plus a line icon, a color icon and a line style.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes.LineStyle;
import de.talnolor.data.TalnolorDataTypes;

public interface LineInfo extends StyleBase {
    Icon getLineIcon();
    Icon getLineColorInfo();
    TalnolorDataTypes.LineStyle getLineStyle();
}
