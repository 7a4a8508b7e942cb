/*
 * Represents one located event from an HCI geo-position result. The constructor picks the
 * event-location entry at the given index and resolves its event from the common event list and
 * its location from a supplied array or by conversion. It also parses the entry's date and time
 * and collects the event's messages. The getters read the event's fields, resolving URL and icon
 * indices against the common lists.
 */
package app.talnolor.journey;

import app.talnolor.convert.LocationConverter;
import app.hci.util.HciUtils;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.RouteLeg;
import app.push.subscription.RouteMessage;

import de.talnolor.data.Location;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIEvent;
import de.talnolor.hci.model.HCIEventLocation;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIServiceResult_LocGeoPos;

import java.util.ArrayList;
import java.util.List;

public class EventLocation implements RouteLeg {
	public final HCICommon common;
	public final HCIEvent event;
	public final Location location;
	public final TalnolorDateTime dateTime;
	public final List<RouteMessage> messages;

	public EventLocation(HCIServiceResult_LocGeoPos result, int index, Location[] allLocations) {
		this.common = result.getCommon();
		// Throws when the common block or its event list is missing.
		if (this.common == null || this.common.getEvtL() == null) {
			throw new IllegalArgumentException("HCICommon invalid");
		}

		// The index must be below the size of the event-location list.
		if (result.getEvtLocL() == null || result.getEvtLocL().size() <= index) {
			throw new IllegalArgumentException("Invalid event index");
		}

		HCIEventLocation el = result.getEvtLocL().get(index);
		this.event = this.common.getEvtL().get(el.getEventX());
		// Without a shared array, the one location is converted from the common list. With one,
		// the entry at locX is reused; GeoPosResult passes its converted array here.
		if (allLocations == null) {
			HCILocation l = this.common.getLocL().get(el.getLocX());
			this.location = (new LocationConverter()).convertLocation(l, this.common);
		} else {
			this.location = allLocations[el.getLocX()];
		}
		this.dateTime = HciUtils.parseHciDateTime(el.getDate(), el.getTime());
		this.messages = new ArrayList<>();
		HciUtils.addHciMessages(this.messages, event.getMsgL(), this.common, false, null);
	}

	@Override
	public String getDestinationName() {
		if (event.getUrlX() != null) {
			// urlX indexes the common URL list. Without urlX the result is null.
			return common.getUrlL().get(event.getUrlX()).getUrl();
		}
		return null;
	}

	@Override
	public String getDirection() {
		return event.getWebview();
	}

	@Override
	public String getGroupId() {
		return event.getGroupid();
	}

	@Override
	public RouteMessage getMessage(int index) {
		return messages.get(index);
	}

	@Override
	public int getMessageCount() {
		return messages.size();
	}

	@Override
	public String getName() {
		return event.getName();
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public String getOperator() {
		// The icon is looked up by icoX, and its resource string is returned. A null lookup result
		// gives null.
		HCIIcon e = HciUtils.getItemOrNull(common.getIcoL(), event.getIcoX());
		return e != null ? e.getRes() : null;
	}

	@Override
	public TalnolorDateTime getTimes() {
		return this.dateTime;
	}
}
