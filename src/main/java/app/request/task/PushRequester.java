/*
 * Gson deserializer for one service frame. It copies the frame's method, id, error and error text,
 * then uses the method to pick the concrete result class and has Gson's context read "res" into
 * that class. The method must be read before the result, because it alone decides which class
 * "res" becomes. RESULT_TYPES is filled once, when the class is first loaded, and is shared by
 * every instance. The deserializer only runs when it is registered with a Gson for
 * HCIServiceResultFrame.
 */
package app.request.task;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_GisRoute;
import de.talnolor.hci.model.HCIServiceResult_JourneyDetails;
import de.talnolor.hci.model.HCIServiceResult_JourneyGeoPos;
import de.talnolor.hci.model.HCIServiceResult_LineDetails;
import de.talnolor.hci.model.HCIServiceResult_LocDetails;
import de.talnolor.hci.model.HCIServiceResult_LocGeoPos;
import de.talnolor.hci.model.HCIServiceResult_LocGraph;
import de.talnolor.hci.model.HCIServiceResult_LocMatch;
import de.talnolor.hci.model.HCIServiceResult_LocSearch;
import de.talnolor.hci.model.HCIServiceResult_OneFieldSearch;
import de.talnolor.hci.model.HCIServiceResult_Reconstruction;
import de.talnolor.hci.model.HCIServiceResult_SearchOnTrip;
import de.talnolor.hci.model.HCIServiceResult_ServerInfo;
import de.talnolor.hci.model.HCIServiceResult_ShareTrip;
import de.talnolor.hci.model.HCIServiceResult_StationBoard;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrChannelUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrDetails;
import de.talnolor.hci.model.HCIServiceResult_SubscrSearch;
import de.talnolor.hci.model.HCIServiceResult_SubscrUpdate;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserCreate;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserDelete;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserDetails;
import de.talnolor.hci.model.HCIServiceResult_SubscrUserUpdate;
import de.talnolor.hci.model.HCIServiceResult_TariffSearch;
import de.talnolor.hci.model.HCIServiceResult_TripSearch;

import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads one service result frame. The type of the frame's "res" object depends on the frame's
 * method ("meth"), so the result is read into the result class of that method. A frame of an
 * unknown method, or one without a result, keeps a null result.
 */
public class PushRequester implements JsonDeserializer<HCIServiceResultFrame> {

    /**
     * An EnumMap keyed by the service method, so lookup goes by the enum constant. The map is
     * public and mutable, so an entry put here at any time changes which class later frames of
     * that method are read into.
     */
    public static final Map<HCIServiceMethod, Class<? extends HCIServiceResult>> RESULT_TYPES = new EnumMap<>(HCIServiceMethod.class);

    static {
        // Each method is paired with the result class of the same name. A method with no entry
        // here yields a frame with no result, even when the server sent one.
        RESULT_TYPES.put(HCIServiceMethod.GIS_ROUTE, HCIServiceResult_GisRoute.class);
        RESULT_TYPES.put(HCIServiceMethod.JOURNEY_DETAILS, HCIServiceResult_JourneyDetails.class);
        RESULT_TYPES.put(HCIServiceMethod.JOURNEY_GEO_POS, HCIServiceResult_JourneyGeoPos.class);
        RESULT_TYPES.put(HCIServiceMethod.LINE_DETAILS, HCIServiceResult_LineDetails.class);
        RESULT_TYPES.put(HCIServiceMethod.LOC_DETAILS, HCIServiceResult_LocDetails.class);
        RESULT_TYPES.put(HCIServiceMethod.LOC_GEO_POS, HCIServiceResult_LocGeoPos.class);
        RESULT_TYPES.put(HCIServiceMethod.LOC_GRAPH, HCIServiceResult_LocGraph.class);
        RESULT_TYPES.put(HCIServiceMethod.LOC_MATCH, HCIServiceResult_LocMatch.class);
        RESULT_TYPES.put(HCIServiceMethod.LOC_SEARCH, HCIServiceResult_LocSearch.class);
        RESULT_TYPES.put(HCIServiceMethod.ONE_FIELD_SEARCH, HCIServiceResult_OneFieldSearch.class);
        RESULT_TYPES.put(HCIServiceMethod.RECONSTRUCTION, HCIServiceResult_Reconstruction.class);
        RESULT_TYPES.put(HCIServiceMethod.SEARCH_ON_TRIP, HCIServiceResult_SearchOnTrip.class);
        RESULT_TYPES.put(HCIServiceMethod.SERVER_INFO, HCIServiceResult_ServerInfo.class);
        RESULT_TYPES.put(HCIServiceMethod.SHARE_TRIP, HCIServiceResult_ShareTrip.class);
        RESULT_TYPES.put(HCIServiceMethod.STATION_BOARD, HCIServiceResult_StationBoard.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_CHANNEL_CREATE, HCIServiceResult_SubscrChannelCreate.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_CHANNEL_DELETE, HCIServiceResult_SubscrChannelDelete.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_CHANNEL_UPDATE, HCIServiceResult_SubscrChannelUpdate.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_CREATE, HCIServiceResult_SubscrCreate.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_DELETE, HCIServiceResult_SubscrDelete.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_DETAILS, HCIServiceResult_SubscrDetails.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_SEARCH, HCIServiceResult_SubscrSearch.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_UPDATE, HCIServiceResult_SubscrUpdate.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_USER_CREATE, HCIServiceResult_SubscrUserCreate.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_USER_DELETE, HCIServiceResult_SubscrUserDelete.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_USER_DETAILS, HCIServiceResult_SubscrUserDetails.class);
        RESULT_TYPES.put(HCIServiceMethod.SUBSCR_USER_UPDATE, HCIServiceResult_SubscrUserUpdate.class);
        RESULT_TYPES.put(HCIServiceMethod.TARIFF_SEARCH, HCIServiceResult_TariffSearch.class);
        RESULT_TYPES.put(HCIServiceMethod.TRIP_SEARCH, HCIServiceResult_TripSearch.class);
    }

    @Override
    public HCIServiceResultFrame deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null frame gives null rather than an empty frame, so callers going through a
        // frame list must allow for null entries.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // getAsJsonObject throws IllegalStateException when the element is an array or a
        // primitive, so a malformed frame fails the whole parse.
        JsonObject object = json.getAsJsonObject();
        HCIServiceResultFrame frame = new HCIServiceResultFrame();
        // A missing "meth" deserializes to null, and so does a name Gson's enum adapter does not
        // know; either way no result type is found at the lookup below.
        HCIServiceMethod method = context.deserialize(object.get("meth"), HCIServiceMethod.class);
        frame.setMeth(method);
        // The id is set only when the key is present and not null. getAsString also accepts a
        // number and turns, for example, 7 into "7".
        if (object.has("id") && !object.get("id").isJsonNull()) {
            frame.setId(object.get("id").getAsString());
        }
        // An absent "err" leaves the error null, which callers such as RouteLoader treat the same
        // as OK.
        frame.setErr(context.<HCIServiceError>deserialize(object.get("err"), HCIServiceError.class));
        if (object.has("errTxtOut") && !object.get("errTxtOut").isJsonNull()) {
            frame.setErrTxtOut(object.get("errTxtOut").getAsString());
        }
        // No method means no result type, and the frame then keeps a null result.
        Class<? extends HCIServiceResult> resultType = method != null ? RESULT_TYPES.get(method) : null;
        JsonElement res = object.get("res");
        // Reading with the concrete class fills that class's own fields. The frame stores the
        // object only as HCIServiceResult, so readers check its type and downcast it, as
        // RouteLoader does with instanceof.
        if (resultType != null && res != null && !res.isJsonNull()) {
            frame.setRes(context.<HCIServiceResult>deserialize(res, resultType));
        }
        // The frame is returned even when it carries an error or no result; the caller checks
        // getErr itself.
        return frame;
    }
}
