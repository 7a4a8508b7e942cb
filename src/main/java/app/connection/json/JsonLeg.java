/*
 * Adapts a JSON leg to the Part interface on top of JsonProduct, which supplies the json object
 * and the mapper Gson. One constructor wraps existing JSON. The other copies a Part into it: line
 * text, problem state and both styles are always written, while handle, freq and allstops are
 * written only when the source has them. Getters parse their key on first use and keep the result
 * in a public field, so once a value is cached, later edits to json are not seen.
 */
package app.connection.json;

import app.push.subscription.Icon;
import app.push.subscription.Identifier;
import app.push.subscription.Journey;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.SectionList;
import app.callback2.ProgressListener;
import app.display.LineStyleData;
import app.push.net.HttpRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.talnolor.data.TalnolorDataTypes;

import java.util.ArrayList;
import java.util.List;

import app.hci.util.HciUtils;

public class JsonLeg extends JsonProduct implements Part {
    /**
     * The fields below are lazy caches filled by their getters. A value that is still null is read
     * again on the next call, so absent keys are looked up each time.
     */
    public String lineRc;
    public TalnolorDataTypes.ProblemState problemState;
    public Identifier handle;
    public SectionList frequency;
    public Journey allStops;
    public Boolean hasAllStops;
    public String dest;
    public String org;

    public JsonLeg(JsonObject json) {
        super(json);
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void bind(HttpRequest httpRequest, ProgressListener progressListener) {
    }

    public JsonLeg(Part part) {
        super(part);
        HciUtils.putString(json, "lineRC", part.getFooter());
        JsonElement problemStateJson = mapper.toJsonTree(part.getProblemState(), TalnolorDataTypes.ProblemState.class);
        if (problemStateJson == null)
            problemStateJson = JsonNull.INSTANCE;
        json.add("problemState", problemStateJson);
        // getHeadline reads org back and getSummary reads dest back, so the headline and summary
        // survive the copy.
        HciUtils.putString(json, "org", part.getHeadline());
        HciUtils.putString(json, "dest", part.getSummary());
        JsonElement overviewStyleJson = mapper.toJsonTree(part.getDestination(), LineInfo.class);
        if (overviewStyleJson == null)
            overviewStyleJson = JsonNull.INSTANCE;
        json.add("overviewStyle", overviewStyleJson);
        JsonElement detailStyleJson = mapper.toJsonTree(part.getOrigin(), LineInfo.class);
        if (detailStyleJson == null)
            detailStyleJson = JsonNull.INSTANCE;
        json.add("detailStyle", detailStyleJson);
        if (part.getInfo() != null) {
            JsonElement handleJson = mapper.toJsonTree(part.getInfo(), Identifier.class);
            if (handleJson == null)
                handleJson = JsonNull.INSTANCE;
            json.add("handle", handleJson);
        }
        if (part.getOptions() != null) {
            JsonElement freqJson = mapper.toJsonTree(part.getOptions(), SectionList.class);
            if (freqJson == null)
                freqJson = JsonNull.INSTANCE;
            json.add("freq", freqJson);
        }
        if (part.getAllStops() != null) {
            // allstops holds a nested JsonJourney object, which getAllStops wraps again.
            JsonElement allStopsJson = new JsonJourney(part.getAllStops()).json;
            if (allStopsJson == null)
                allStopsJson = JsonNull.INSTANCE;
            json.add("allstops", allStopsJson);
        }
    }

    /**
     * Returns the backing object itself, not a copy; changing it affects only values that are not
     * yet cached.
     */
    public JsonElement asJson() {
        return json;
    }

    @Override
    public Identifier getInfo() {
        // Parsed only when the handle key exists; without that key this returns null.
        if (handle == null && json.get("handle") != null) {
            handle = mapper.fromJson(json.get("handle"), Identifier.class);
        }
        return handle;
    }

    @Override
    public SectionList getOptions() {
        if (frequency == null && json.get("freq") != null) {
            frequency = mapper.fromJson(json.get("freq"), SectionList.class);
        }
        return frequency;
    }

    @Override
    public boolean isPrimary() {
        if (hasAllStops == null) {
            // The presence of the allstops key alone decides this, even when its value is JSON
            // null, and the answer is cached for the object's lifetime.
            hasAllStops = json.get("allstops") != null;
        }
        return hasAllStops;
    }

    @Override
    public Journey getAllStops() {
        if (allStops == null && json.get("allstops") != null) {
            // allstops must hold a JSON object, because getAsJsonObject is applied to it.
            allStops = new JsonJourney(json.get("allstops").getAsJsonObject());
        }
        return allStops;
    }

    @Override
    public List<String> getNotes() {
        // A fresh empty list is returned on each call; notes are not read from the JSON.
        return new ArrayList<>();
    }

    @Override
    public LineInfo getDestination() {
        LineInfo ls = HciUtils.getOptLineInfo(json, "overviewStyle");
        // Without overviewStyle, a style is built from getIcon, or an empty one when there is no
        // icon. This fallback is new on each call and is not cached.
        if (ls == null) {
            Icon icon1 = getIcon();
            return icon1 != null ? new LineStyleData(icon1) : new LineStyleData();
        }
        return ls;
    }

    @Override
    public LineInfo getOrigin() {
        // Mirrors getDestination, but for the detailStyle key.
        LineInfo ls = HciUtils.getOptLineInfo(json, "detailStyle");
        if (ls == null) {
            Icon icon1 = getIcon();
            return icon1 != null ? new LineStyleData(icon1) : new LineStyleData();
        }
        return ls;
    }

    @Override
    public String getHeadline() {
        if (org == null) {
            org = HciUtils.getJsonString(json, "org");
        }
        return org;
    }

    @Override
    public String getSummary() {
        if (dest == null) {
            dest = HciUtils.getJsonString(json, "dest");
        }
        return dest;
    }

    @Override
    public String getFooter() {
        if (lineRc == null) {
            lineRc = HciUtils.getJsonString(json, "lineRC");
        }
        return lineRc;
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        if (problemState == null) {
            // If parsing yields null, the value is parsed again on every later call.
            problemState = mapper.fromJson(json.get("problemState"), TalnolorDataTypes.ProblemState.class);
        }
        return problemState;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
