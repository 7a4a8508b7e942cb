/*
 * Presents the first service result frame of an HCI response as a list of station board journeys.
 * The constructor casts that frame to a station board result and gathers its global messages. Each
 * get builds a fresh StationBoardJourney from the same result, so entries are not cached, and
 * getItems2 builds every journey just to collect their stops.
 */
package app.talnolor.journey;

import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemContainer;
import app.push.subscription.ItemList;
import app.push.subscription.AttributedPart;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import app.stationinput.ConnectionRequest;
import app.events.request.RequestError;

import app.hci.util.HciUtils;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResult_StationBoard;
import de.talnolor.hci.model.HCIStationBoardType;

import java.util.ArrayList;
import java.util.List;

public class StationBoard implements ItemList, ItemContainer {
	public ConnectionRequest context;
	public HCIServiceResult_StationBoard stationBoard;
	public HCIResult result;
	public List<RouteMessage> messages;

	public StationBoard(ConnectionRequest staInfo, HCIResult responseResult) {
		this.context = staInfo;
		this.result = responseResult;
		// Only frame 0 is read; a result of another type there throws ClassCastException.
		stationBoard =
				(HCIServiceResult_StationBoard) result.getSvcResL().get(0).getRes();
		messages = new ArrayList<>();
		if (stationBoard != null) {
			HciUtils.addHciMessages(
				messages, stationBoard.getGlobMsgL(), stationBoard.getCommon(), true, null);
		}
	}

	@Override
	public RequestError getQuery() {
		return HciUtils.toErrorCode(result,
				result.getSvcResL().get(0).getErr());
	}

	@Override
	public ConnectionRequest getInfo() {
		return context;
	}

	@Override
	public boolean isComplete() {
		// A present board decides by its type, DEP meaning true; without one the request's
		// departure flag is used. The value also serves as the departure flag passed to each
		// journey.
		return stationBoard != null ? stationBoard.getType() == HCIStationBoardType.DEP : context.departure;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public TalnolorDateTime getRoute() {
		return null;
	}

	@Override
	public int size() {
		// A missing board counts as 0 journeys.
		return stationBoard != null ? stationBoard.getJnyL().size() : 0;
	}

	@Override
	public AttributedPart get(int index) {
		// Creates a new journey on each call, always from frame 0.
		return new StationBoardJourney(result, 0, index, isComplete());
	}

	@Override
	public List<? extends MessageHolder> getItems2() {
		// This local list shadows the result field.
		List<Stopover> result = new ArrayList<>();
		for (int i = 0; i < size(); i++) {
			result.add(((StationBoardJourney) get(i)).stopInfo);
		}
		return result;
	}

	@Override
	public RouteMessage getMessage(int index) {
		return messages.get(index);
	}

	@Override
	public int getMessageCount() {
		return messages.size();
	}
}
