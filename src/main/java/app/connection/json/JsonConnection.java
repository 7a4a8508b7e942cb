/*
 * Presents a journey connection stored as a Gson JsonObject through the Connection interface,
 * reading each value from the object on every call rather than caching it. Scalar getters read a
 * named primitive, structured values go through the converter Gson, and stops, sections and
 * messages are rebuilt from sub-objects or arrays on each call. Sections are chosen by trying
 * JsonJourneyConSection and then JsonIvSection on each array element. Equality and hashing rest on
 * a checksum that is read from the JSON or, when absent, computed from this object.
 */
package app.connection.json;

import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Measurement;
import app.push.subscription.PushAboOptions;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Stopover;
import app.push.subscription.VehicleInfo;
import app.display.Co2Emissions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.talnolor.data.TalnolorDataTypes;

import app.hci.util.HciUtils;

/**
 * A connection backed by JSON whose sections are {@link JsonJourneyConSection} or {@link JsonIvSection}.
 */
public class JsonConnection implements Connection {

    /**
     * The backing object; every getter reads it, so edits made to it show up in later calls.
     */
    public final JsonObject json;
    public final Gson converter;

    public JsonConnection(JsonObject json) {
        converter = ConnectionJson.getGson();
        this.json = json;
    }

    @Override
    public PushAboOptions getTariff() {
        return null;
    }

    @Override
    public void setTariff(PushAboOptions tariff) {

    }

    @Override
    public VehicleInfo getSotInfo() {
        return null;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isBookable() {
        // getAsJsonPrimitive returns null for a missing key, so this getter and the other
        // required-key getters throw NullPointerException when their key is absent.
        return json.getAsJsonPrimitive("sotAllowed").getAsBoolean();
    }

    @Override
    public int getChangeCount() {
        return json.getAsJsonPrimitive("trCnt").getAsInt();
    }

    @Override
    public int getRating() {
        return json.getAsJsonPrimitive("badElIdx").getAsInt();
    }

    @Override
    public int getTransfers() {
        return json.getAsJsonPrimitive("hint").getAsInt();
    }

    @Override
    public Measurement getCo2Emissions() {
        double ecoValue = json.getAsJsonPrimitive("ecoValue").getAsDouble();
        // ecoRating is optional and becomes null when missing, while ecoValue must be present.
        Integer ecoRating = json.has("ecoRating") ? json.getAsJsonPrimitive("ecoRating").getAsInt() : null;
        return new Co2Emissions(ecoRating, ecoValue);
    }

    @Override
    public TalnolorDateTime getDate() {
        // Gson's fromJson returns null for a null element, so a missing depDate yields null rather
        // than an error; the other converter-based getters behave the same way.
        return converter.fromJson(json.get("depDate"), TalnolorDateTime.class);
    }

    @Override
    public boolean isRealtime() {
        return json.getAsJsonPrimitive("impAttrAvail").getAsBoolean();
    }

    @Override
    public Stopover getArrivalStop() {
        // A new JsonStopover wrapping the arrSt sub-object is made on each call.
        return new JsonStopover(json.getAsJsonObject("arrSt"));
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {
        return converter.fromJson(json.get("chgRating"), TalnolorDataTypes.ChangeRating.class);
    }

    @Override
    public int getDuration() {
        return json.getAsJsonPrimitive("dur").getAsInt();
    }

    @Override
    public int getSectionCount() {
        // The section and message counts are the sizes of the cs and msg arrays, which getSection
        // and getMessage index into.
        return json.getAsJsonArray("cs").size();
    }

    @Override
    public int getMessageCount() {
        return json.getAsJsonArray("msg").size();
    }

    @Override
    public int getDistance() {
        return json.getAsJsonPrimitive("dist").getAsInt();
    }

    @Override
    public RouteMessage getMessage(int i) {
        return converter.fromJson(json.getAsJsonArray("msg").get(i), RouteMessage.class);
    }

    @Override
    public TalnolorDataTypes.ConnectionGisType getGisType() {
        return converter.fromJson(json.get("gisType"), TalnolorDataTypes.ConnectionGisType.class);
    }

    @Override
    public TalnolorDataTypes.ReservationState getReservationState() {
        return converter.fromJson(json.get("reservationState"), TalnolorDataTypes.ReservationState.class);
    }

    @Override
    public Leg getSection(int i) {
        // i must lie between 0 and getSectionCount() minus one, and the element must be a JSON
        // object.
        JsonObject obj = json.getAsJsonArray("cs").get(i).getAsJsonObject();
        Leg result;
        // Only an IllegalArgumentException from a constructor moves on to the next candidate; any
        // other exception propagates. JsonIvSection accepts only elements whose class value is
        // IVCS.
        try {
            result = new JsonJourneyConSection(obj);
        } catch (IllegalArgumentException e) {
            try {
                result = new JsonIvSection(obj);
            } catch (IllegalArgumentException ignored) {
                // if both constructors fail => return null
                result = null;
            }
        }
        return result;
    }

    @Override
    public String getId() {
        // Unlike most getters here, id is optional and yields null when absent.
        return json.has("id") ? json.getAsJsonPrimitive("id").getAsString() : null;
    }

    @Override
    public TalnolorDataTypes.Alternatives getAlternatives() {
        return converter.fromJson(json.get("altState"), TalnolorDataTypes.Alternatives.class);
    }

    @Override
    public String getChecksum() {
        // A stored checksum wins. Only when getJsonString yields null is one computed from this
        // connection with the NORMAL type, and the result is not written back, so it is computed
        // again on each call.
        String chk = HciUtils.getJsonString(json, "checksum");
        if (chk == null)
            chk = HciUtils.computeChecksum(this, TalnolorDataTypes.ConnectionChecksumType.NORMAL);
        return chk;
    }

    @Override
    public RouteKey getServiceDays() {
        return converter.fromJson(json.get("opDays"), RouteKey.class);
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        return converter.fromJson(json.get("problemState"), TalnolorDataTypes.ProblemState.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Connection))
            return false;
        // getChecksum may compute a checksum, and here it can run twice per comparison. Any Connection
        // with the same checksum compares equal, whatever its class.
        if (getChecksum() != null)
            return getChecksum().equals(((Connection) obj).getChecksum());
        // Reached only when getChecksum is null. Identity was already checked above, so this yields
        // false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        String note = getChecksum();
        // Hashes the same checksum that equals compares, which keeps the two consistent; without a
        // checksum it falls back to identity hashing.
        return note != null ? note.hashCode() : super.hashCode();
    }

    @Override
    public int getPriceLevel() {
        // Read from the useableTime key, with -1 given as the default.
        return HciUtils.getJsonInt(json, "useableTime", -1);
    }

    /**
     * Same pattern as getChecksum, with its own key and the ANYDAY checksum type.
     */
    @Override
    public String getAnyDayChecksum() {
        String chk = HciUtils.getJsonString(json, "checksumAnyDay");
        if (chk == null)
            chk = HciUtils.computeChecksum(this, TalnolorDataTypes.ConnectionChecksumType.ANYDAY);
        return chk;
    }

    @Override
    public TalnolorDataTypes.ConnectionErrorType getErrorType() {
        final TalnolorDataTypes.ConnectionErrorType connectionErrorType = converter.fromJson(json.get("error"), TalnolorDataTypes.ConnectionErrorType.class);
        // A missing or null error entry maps to OK, so this getter never returns null.
        return connectionErrorType == null ? TalnolorDataTypes.ConnectionErrorType.OK : connectionErrorType;
    }

    @Override
    public Stopover getDepartureStop() {
        return new JsonStopover(json.getAsJsonObject("depSt"));
    }

    @Override
    public String getReconstructionKey() {
        return HciUtils.getJsonString(json, "recKey");
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public TalnolorDataTypes.SubscriptionState getSubscriptionState() {
        return TalnolorDataTypes.SubscriptionState.NO;
    }
}
