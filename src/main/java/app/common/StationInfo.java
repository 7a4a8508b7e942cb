/*
 * Plain data holder for a station's code, names, numeric type, URL and Point position.
 */
package app.common;

import android.graphics.Point;

public class StationInfo {
    public String code;
    public String name;
    public String shortName;
    public int type;
    public String url;

    public Point position;
}
