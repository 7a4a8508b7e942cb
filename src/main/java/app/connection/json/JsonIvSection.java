/*
 * Adapts a JSON section whose class is IVCS to TransportSection, on top of the fields shared
 * through JsonSectionBase. One constructor wraps existing JSON and refuses any other class value.
 * The other copies a TransportSection into fresh JSON under the same keys the getters read, so a
 * copy reads back the same values. Line styles fall back to data built from the style icon when
 * their own key is absent.
 */
package app.connection.json;

import app.push.subscription.Icon;
import app.push.subscription.LineInfo;
import app.push.subscription.RouteResult;
import app.push.subscription.Stop;
import app.push.subscription.TransportSection;
import app.display.BasicIcon;
import app.display.LineStyleData;
import app.util.AppUtils;

import com.google.gson.JsonObject;

import de.talnolor.data.TalnolorDataTypes;

import java.util.Vector;

import app.hci.util.HciUtils;

/**
 * A section backed by JSON whose 'class' value is "IVCS".
 */
public class JsonIvSection extends JsonSectionBase implements TransportSection {
    /**
     * Cache for getIcon; it stays null until the first call.
     */
    public Icon icon;

    public JsonIvSection(JsonObject json) {
        super(json);
        // Only the class value is checked here; the other keys are read later by the getters.
        if (!"IVCS".equals(json.getAsJsonPrimitive("class").getAsString()))
            throw new IllegalArgumentException("JsonIVConSection: invalid 'class' value");
    }

    public JsonIvSection(TransportSection section) {
        // super fills the common keys, and the lines below add the IV-specific ones; for example,
        // isRoundTrip is stored under hidden and getLineName under gisContext.
        super(section);
        json.addProperty("class", "IVCS");
        json.add("gisType", converter.toJsonTree(section.getGisType(), TalnolorDataTypes.IVGisType.class));
        json.addProperty("hidden", section.isRoundTrip());
        HciUtils.putString(json, "gisContext", section.getLineName());
        json.add("style", converter.toJsonTree(section.getIcon(), Icon.class));
        json.add("overviewStyle", converter.toJsonTree(section.getDestination(), LineInfo.class));
        json.add("detailStyle", converter.toJsonTree(section.getOrigin(), LineInfo.class));
    }

    @Override
    public TalnolorDataTypes.IVGisType getGisType() {
        return converter.fromJson(json.get("gisType"), TalnolorDataTypes.IVGisType.class);
    }

    @Override
    public String getLineName() {
        // gisContext is optional; when it is absent the result is null.
        return json.has("gisContext") ? json.get("gisContext").getAsString() : null;
    }

    /**
     * Cached in the public icon field after the first call. Falls back to BasicIcon, so this
     * never returns null.
     */
    @Override
    public Icon getIcon() {
        if (icon != null)
            return icon;

        icon = HciUtils.getOptIcon(json, "style");
        if (icon == null)
            icon = new BasicIcon();
        return icon;
    }

    @Override
    public Vector<Stop> getStops() {
        return null;
    }

    @Override
    public boolean isEmpty2() {
        return false;
    }

    @Override
    public RouteResult getStops2() {
        return null;
    }

    @Override
    public void setStops(Vector<Stop> vector) {

    }

    @Override
    public LineInfo getDestination() {
        LineInfo ls = HciUtils.getOptLineInfo(json, "overviewStyle");
        // The fallback builds a new LineStyleData on each call and does not store it in json.
        if (ls == null) {
            // The icon is read straight from style, bypassing getIcon, so it is neither cached nor
            // replaced by BasicIcon and may be null.
            Icon icon1 = HciUtils.getOptIcon(json, "style");
            ls = new LineStyleData(icon1);
            ((LineStyleData) ls).lineStyle = AppUtils.getLineStyle(this);
        }
        return ls;
    }

    @Override
    public LineInfo getOrigin() {
        // Same fallback as getDestination, but keyed on "detailStyle".
        LineInfo ls = HciUtils.getOptLineInfo(json, "detailStyle");
        if (ls == null) {
            Icon icon1 = HciUtils.getOptIcon(json, "style");
            ls = new LineStyleData(icon1);
            ((LineStyleData) ls).lineStyle = AppUtils.getLineStyle(this);
        }
        return ls;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isRoundTrip() {
        // hidden is required here; the copy constructor always writes it.
        return json.getAsJsonPrimitive("hidden").getAsBoolean();
    }

    @Override
    public boolean isShared() {
        return false;
    }
}
