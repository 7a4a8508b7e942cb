/*
 * Wraps a station-board journey's board stop (stbStop) as a Stopover seen from one side, arrival
 * or departure, chosen by the departure flag. The constructor resolves the stop's location from
 * the shared location list and collects route messages in a fixed order: location messages, then
 * the journey's HIM messages, then the journey's own messages. Most time, offset, platform and
 * cancel getters answer only for the selected side and return -1, 0, null or false for the other.
 * Times are parsed with HciUtils.parseHciTime, and remarks, icons and products are resolved by
 * index into the HCICommon tables.
 */
package app.talnolor.journey;

import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;

import app.talnolor.convert.LocationConverter;

import app.hci.util.HciUtils;

import de.talnolor.data.Location;
import de.talnolor.data.Platform;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIHimMessage;
import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIJourneyHimMsg;
import de.talnolor.hci.model.HCIJourneyStop;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;

import java.util.ArrayList;
import java.util.List;

public class JourneyStop implements Stopover {
	/**
	 * True selects the departure side of the board stop; false selects the arrival side.
	 */
	public boolean departure;
	public HCIJourneyStop stop;
	public Location location;
	public HCIJourney journey;
	public HCICommon common;
	/**
	 * Filled once in the constructor; getMessage and getMessageCount index straight into it.
	 */
	public List<RouteMessage> messages;

	public JourneyStop(HCICommon common, HCIJourney journey, boolean departure) {
		this.journey = journey;
		this.common = common;
		this.departure = departure;
		// A journey without a board stop is rejected here with an AssertionError, so the getters
		// below can read stop without a null check.
		stop = journey.getStbStop();
		if (stop == null) {
			throw new AssertionError("stbStop == null");
		}
		// The same location entry is looked up twice: once to convert it, and again to read its
		// message list.
		location = new LocationConverter().convertLocation(
				HciUtils.getOrThrow(common.getLocL(), stop.getLocX()), common);
		messages = new ArrayList<>();
		// Location messages go first and carry the location name as context.
		HciUtils.addHciMessages(messages, HciUtils.getOrThrow(common.getLocL(), stop.getLocX()).getMsgL(), common, false, location.getName());

		for (HCIJourneyHimMsg hs : journey.getHimL()) {
			// HIM entries on the journey hold only an index into the common HIM list; the product
			// name is passed as context.
			HCIHimMessage himMsg = common.getHimL().get(hs.getHimX());
			RouteMessage msg =
					HciUtils.buildHimMessage(himMsg, common, false, HciUtils.getOrThrow(common.getProdL(), journey.getProdX()).getName());

			messages.add(msg);
		}
		HciUtils.addHciMessages(
				messages, journey.getMsgL(), common, false, HciUtils.getOrThrow(common.getProdL(), journey.getProdX()).getName());
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public int getArrivalTime() {
		// Arrival time reads the realtime ATimeR, while getArrivalDelay reads the scheduled
		// ATimeS. On the departure side, DTimeS here is scheduled and getRealtimeDepartureTime reads the
		// realtime DTimeR.
		return !departure && (stop.getATimeR() != null)
				? HciUtils.parseHciTime(stop.getATimeR())
				: -1;
	}

	@Override
	public int getDepartureTime() {
		// Uses the scheduled departure time; the realtime one is read by getRealtimeDepartureTime.
		return departure && (stop.getDTimeS() != null)
				? HciUtils.parseHciTime(stop.getDTimeS())
				: -1;
	}

	@Override
	public int getArrivalTimezoneOffset() {
		return !departure && stop.getATZOffset() != null ? stop.getATZOffset() : 0;
	}

	@Override
	public int getPlannedTime() {
		// Returns the departure timezone offset on the departure side, otherwise 0.
		return departure && (stop.getDTZOffset() != null) ? stop.getDTZOffset() : 0;
	}

	@Override
	public int getDepartureDelay() {
		// Passes the board stop's departure realtime icon index to HciUtils.getIconFgColor; 0 when
		// the journey has no board stop.
		return journey.getStbStop() != null ? HciUtils.getIconFgColor(common, journey.getStbStop().getDIconRX()) : 0;
	}

	@Override
	public Platform getPlatform() {
		// Prefers the realtime arrival platform over the scheduled one, so with both set the
		// realtime value wins; null on the departure side.
		return !departure
				? HciUtils.toPlatform(stop.getAPltfR() != null ? stop.getAPltfR() : stop.getAPltfS())
				: null;
	}

	@Override
	public Platform getPlatformInfo() {
		return departure
				? HciUtils.toPlatform(stop.getDPltfR() != null ? stop.getDPltfR() : stop.getDPltfS())
				: null;
	}

	@Override
	public int getArrivalDelay() {
		// Returns the parsed scheduled arrival time, or -1 on the departure side or when it is
		// absent.
		return !departure && stop.getATimeS() != null ? HciUtils.parseHciTime(stop.getATimeS()) : -1;
	}

	@Override
	public int getDelay() {
		// Same lookup as getDepartureDelay, but with the arrival realtime icon index.
		return journey.getStbStop() != null ? HciUtils.getIconFgColor(common, journey.getStbStop().getAIconRX()) : 0;
	}

	@Override
	public int getRealtimeDepartureTime() {
		return departure && (stop.getDTimeR() != null) ? HciUtils.parseHciTime(stop.getDTimeR()) : -1;
	}

	@Override
	public boolean isCancelled() {
		// Applies the getProblemState cancel rule to the arrival side only. isDepartureCancelled
		// applies the same rule to the departure side.
		return !departure
				&& ((stop.getAOutR() != null && !stop.getAOutR()) || stop.getACncl());
	}

	@Override
	public boolean isDepartureCancelled() {
		return departure && ((stop.getDInR() != null && !stop.getDInR()) || stop.getDCncl());
	}

	@Override
	public boolean isLast() {
		// Returns the stop's arrival platform-change flag on the arrival side.
		return !departure && stop.getAPlatfCh();
	}

	@Override
	public boolean hasPlatformChange() {
		return departure && stop.getDPlatfCh();
	}

	@Override
	public boolean isArrivalDelayApproximate() {
		// isArrivalDelayApproximate and isFirst both return the journey's approxDelay flag.
		return journey.getApproxDelay();
	}

	@Override
	public boolean isDepartureTimeHidden() {
		return false;
	}

	@Override
	public boolean isArrivalTimeHidden() {
		return false;
	}

	@Override
	public boolean isFirst() {
		return journey.getApproxDelay();
	}

	@Override
	public boolean isReachable() {
		// Returns the stop's isAdd flag.
		return stop.getIsAdd();
	}

	@Override
	public IndexedList<Attribute> getAttributes() {
		ResultList<Attribute> result = new ResultList<>();
		// Only remarks referenced by the stop's location and of type A become attributes; other
		// types are skipped.
		for (Integer remIndex : HciUtils.getOrThrow(common.getLocL(), stop.getLocX()).getRRefL()) {
			HCIRemark remark = common.getRemL().get(remIndex);
			if (remark.getType() == HCIRemarkType.A) {
				RemarkAttribute attr =
						new RemarkAttribute(
								remark.getCode(), remark.getTxtN(), remark.getPrio());
				result.entries.add(new ResultEntry<Attribute>(attr));
			}
		}
		return result;
	}

	@Override
	public RouteMessage getMessage(int index) {
		// Index must lie in 0 to getMessageCount() - 1, or the list throws
		// IndexOutOfBoundsException.
		return messages.get(index);
	}

	@Override
	public int getMessageCount() {
		return messages.size();
	}
}
