/*
 * Builds a StationBoard service request from the ConnectionRequest, sends it through an HciClient
 * over the requester it is given, and returns the answer twice: wrapped as a StationBoard list and
 * serialized back to UTF-8 JSON as the raw bytes.
 */
package app.data.request.stationtable;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.hci.request.HciRequestBuilder;
import app.hci.util.HciUtils;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.TalnolorDateTime;
import app.request.task.HciClient;
import app.stationinput.ConnectionRequest;
import app.talnolor.journey.StationBoard;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_StationBoard;
import de.talnolor.hci.model.HCIStationBoardType;

/**
 * Loads the board from the journey planner server with a StationBoard request: the stop, the
 * day and time (now without one), departures or arrivals.
 */
public class HciStationTableLoader extends StationTableLoader {
    /**
     * Sent as maxJny, so the server is asked for at most 40 journeys per board.
     */
    public static final int MAX_JOURNEYS = 40;

    public HciStationTableLoader(Context context, ConnectionRequest request) {
        super(context, request);
    }

    @Override
    public Result load(HttpRequester network) throws Exception {
        TalnolorDateTime time = request.requestTime != null ? request.requestTime : new TalnolorDateTime();
        HCIServiceRequest_StationBoard board = new HCIServiceRequest_StationBoard();
        board.setStbLoc(HciUtils.toHciLocation(request.start));
        // Date and time are sent as separate digit fields formatted with Locale.ROOT in the
        // device's default time zone; a time of 09:05:00 is sent as 090500, and the date as eight
        // digits, year then month then day.
        board.setDate(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(time.toDate()));
        board.setTime(new SimpleDateFormat("HHmmss", Locale.ROOT).format(time.toDate()));
        // A request whose departure flag is false asks for arrivals.
        board.setType(request.departure ? HCIStationBoardType.DEP : HCIStationBoardType.ARR);
        board.setMaxJny(MAX_JOURNEYS);
        HciRequestBuilder builder = PushUtils.createResourceClient(context);
        HCIRequest hciRequest = builder.createRequest(board, HCIServiceMethod.STATION_BOARD);
        HciClient client = new HciClient(context);
        HCIResult result = client.execute(network, hciRequest, null);
        // The raw bytes are the parsed result written out again by the client's parser, not the
        // bytes as the server sent them.
        byte[] raw = client.parser.toJson(result).getBytes(StandardCharsets.UTF_8);
        return new Result(new StationBoard(request, result), raw);
    }
}
