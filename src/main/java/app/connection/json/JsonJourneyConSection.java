/*
 * Connection section backed by JSON and marked by "class" set to "JourneyCS", with its data split
 * in two. The nested "journey" object, wrapped as a JsonLeg, answers the descriptive getters such
 * as headline, operator, line, icon, origin and destination. Stops, the parts in "parTr", the
 * date, list properties, progress and the reservation title live on the section object itself. The
 * JSON constructor checks the class marker and the copy constructor writes it, so a copied section
 * can be read back through the first constructor. The json and converter fields are inherited from
 * JsonSectionBase.
 */
package app.connection.json;

import app.push.net.HttpRequest;
import app.push.subscription.Connection2;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Icon;
import app.push.subscription.Identifier;
import app.push.subscription.IndexedList;
import app.push.subscription.Journey;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.RouteKey;
import app.push.subscription.SectionList;
import app.push.subscription.Stopover;
import app.common.Titled;
import app.callback2.ProgressListener;
import app.hci.util.HciUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.talnolor.data.TalnolorDataTypes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonJourneyConSection extends JsonSectionBase implements ExtendedSection {
    /**
     * The same tokens JsonJourney declares, so both classes write and read lists with identical
     * generic types.
     */
    public static final Type stringsType = new TypeToken<IndexedList<String>>() {
    }.getType();
    public static final Type dayListType = new TypeToken<IndexedList<RouteKey>>() {
    }.getType();
    public final JsonLeg journey;

    /**
     * Rejects objects whose "class" is not exactly "JourneyCS"; if "class" is missing,
     * getAsJsonPrimitive yields null and the check throws a NullPointerException instead of the
     * IllegalArgumentException.
     */
    public JsonJourneyConSection(JsonObject json) {
        super(json);
        if (!"JourneyCS".equals(json.getAsJsonPrimitive("class").getAsString())) {
            throw new IllegalArgumentException("JsonJourneyConSection: invalid 'class' value");
        }
        // The nested object is wrapped, not copied, so this leg and the section share the same
        // "journey" subtree.
        journey = new JsonLeg(json.getAsJsonObject("journey"));
    }

    @Override
    public String getHeadline() {
        return journey.getHeadline();
    }

    @Override
    public Journey getAllStops() {
        return journey.getAllStops();
    }

    @Override
    public boolean isOpen() {
        return journey.isOpen();
    }

    @Override
    public String getAdminCode() {
        return journey.getAdminCode();
    }

    @Override
    public int getProgressPercent() {
        // Read from the section object, not from the nested journey; -1 when absent.
        return HciUtils.getJsonInt(json, "prog", -1);
    }

    @Override
    public SectionList getOptions() {
        return journey.getOptions();
    }

    @Override
    public Connection2 getProductStatus() {
        return journey.getProductStatus();
    }

    @Override
    public int getNumberOfStops() {
        // "stops" must be present, or this throws. getStop indexes the same array, so valid indices
        // run from 0 to getNumberOfStops() - 1.
        return json.getAsJsonArray("stops").size();
    }

    @Override
    public String getDescription() {
        return journey.getDescription();
    }

    @Override
    public IndexedList<String> getProductNames() {
        return converter.fromJson(json.get("numbers"), stringsType);
    }

    @Override
    public List<String> getNotes() {
        // Returns a new empty list on each call; notes are not stored in this layout.
        return new ArrayList<String>();
    }

    @Override
    public String getSummary() {
        return journey.getSummary();
    }

    @Override
    public int getProductClass() {
        return journey.getProductClass();
    }

    @Override
    public Stopover getStop(int index) {
        return new JsonStopover(json.getAsJsonArray("stops").get(index).getAsJsonObject());
    }

    @Override
    public String getFooter() {
        return journey.getFooter();
    }

    @Override
    public void setTitle(Titled title) {
        // Only the title text is kept under "reservation"; getTitle rebuilds a Titled from that
        // string.
        json.addProperty("reservation", title.getTitle());
    }

    @Override
    public IndexedList<String> getOperators() {
        return converter.fromJson(json.get("names"), stringsType);
    }

    @Override
    public String getNumber() {
        return journey.getNumber();
    }

    @Override
    public int getIndex2() {
        // The size of "parTr" bounds getPart's index; the copy constructor fills "parTr" with the
        // same getIndex2 and getPart pair.
        return json.getAsJsonArray("parTr").size();
    }

    @Override
    public String getOperator() {
        return journey.getOperator();
    }

    @Override
    public IndexedList<RouteKey> getSections() {
        return converter.fromJson(json.get("opDays"), dayListType);
    }

    @Override
    public IndexedList<String> getLineNames() {
        return converter.fromJson(json.get("dirs"), stringsType);
    }

    @Override
    public void bind(HttpRequest request, ProgressListener listener) {
        journey.bind(request, listener);
    }

    @Override
    public Icon getIcon() {
        return journey.getIcon();
    }

    @Override
    public TalnolorDateTime getDate() {
        return converter.fromJson(json.get("depDate"), TalnolorDateTime.class);
    }

    @Override
    public int getLastPassedStopIndex() {
        return HciUtils.getJsonInt(json, "prevStop", -1);
    }

    @Override
    public LineInfo getDestination() {
        return journey.getDestination();
    }

    @Override
    public boolean isPrimary() {
        return journey.isPrimary();
    }

    @Override
    public String getLine() {
        return journey.getLine();
    }

    @Override
    public String getCategory() {
        return journey.getCategory();
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public LineInfo getOrigin() {
        return journey.getOrigin();
    }

    @Override
    public Part getPart(int index) {
        // Each call wraps the stored element in a new JsonLeg; indices outside 0 to getIndex2()
        // minus 1 make JsonArray.get throw.
        return new JsonLeg(json.getAsJsonArray("parTr").get(index).getAsJsonObject());
    }

    @Override
    public Identifier getInfo() {
        return journey.getInfo();
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        return journey.getProblemState();
    }

    @Override
    public Titled getTitle() {
        // An absent key or a JSON null gives null without any class lookup.
        if (!json.has("reservation") || json.get("reservation") instanceof JsonNull) return null;
        // the reservation implementation is resolved by class name at runtime
        try {
            // Any failure in the lookup, the constructor search or instantiation is caught and
            // falls through to return null, so a missing class looks the same as a missing
            // reservation.
            return (Titled) Class.forName("de.talnolor.data.db.DbReservation").getConstructor(String.class)
                    .newInstance(json.get("reservation").getAsString());
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public boolean isLast() {
        return true;
    }

    @Override
    public String getLineId() {
        return null;
    }

    /**
     * Copy constructor. The base constructor must leave json set, because it is written to right
     * away. The marker is set first so the result passes the check in the other constructor.
     * Descriptive data goes into a JsonLeg built from sec and stored under "journey", and stops
     * and parts are copied one by one through JsonStopover and JsonLeg.
     */
    public JsonJourneyConSection(ExtendedSection sec) {
        super(sec);
        json.addProperty("class", "JourneyCS");
        journey = new JsonLeg(sec);
        // Adds the leg's own object, so later changes made through journey also change this
        // section's JSON.
        json.add("journey", journey.json);
        JsonArray arr = new JsonArray();
        for (int i = 0; i < sec.getNumberOfStops(); i++) {
            Stopover stop = sec.getStop(i);
            JsonStopover jstop = new JsonStopover(stop);
            arr.add(jstop.json);
        }
        json.add("stops", arr);
        JsonArray arr2 = new JsonArray();
        for (int i = 0; i < sec.getIndex2(); i++) {
            Part leg = sec.getPart(i);
            JsonLeg jleg = new JsonLeg(leg);
            arr2.add(jleg.json);
        }
        json.add("parTr", arr2);
        json.add("depDate", converter.toJsonTree(sec.getDate(), TalnolorDateTime.class));
        json.add("opDays", converter.toJsonTree(sec.getSections(), dayListType));
        json.add("names", converter.toJsonTree(sec.getOperators(), stringsType));
        json.add("numbers", converter.toJsonTree(sec.getProductNames(), stringsType));
        json.add("dirs", converter.toJsonTree(sec.getLineNames(), stringsType));
        // addProperty with a null String stores JSON null, which getTitle treats like a missing
        // reservation; sec.getTitle() is called twice here.
        json.addProperty("reservation", sec.getTitle() != null ? sec.getTitle().getTitle() : null);
        // Both values come from sec itself, matching getLastPassedStopIndex and
        // getProgressPercent, which read the section object rather than the journey.
        json.addProperty("prevStop", sec.getLastPassedStopIndex());
        json.addProperty("prog", sec.getProgressPercent());
        if ("NahreisezugASDF".equals(getOperator()))
            System.out.println();
    }

}
