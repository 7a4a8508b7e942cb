/*
 * Converts HCI stop data into a Stopover through static factories. departureFromStop fills the
 * departure fields, arrivalFromStop the arrival fields and intermediateFromStop both, while the
 * connection variants pick a section's stop and its journey's approximate-delay flag. Each factory
 * resolves the location from the common tables, builds the instance through the constructor, and
 * picks platforms and times. It then adds the location's type A remarks as whole-stop attributes,
 * appends the stop's messages and sets time-zone offsets. Times come from HciUtils.parseHciTime,
 * with -1 meaning absent.
 */
package app.talnolor.journey;

import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;
import app.talnolor.convert.LocationConverter;
import app.hci.util.HciUtils;
import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import de.talnolor.data.Location;
import de.talnolor.data.Platform;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConSection;
import de.talnolor.hci.model.HCIConnection;
import de.talnolor.hci.model.HCIJourneyStop;
import de.talnolor.hci.model.HCILocation;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;

import java.util.ArrayList;
import java.util.List;

/**
 * implementation of Stopover based on hci resources.
 */
public class StopInfo implements Stopover {
	public Platform arrPlatform;
	public boolean arrPlatformChanged;
	public boolean arrCancelled;
	public boolean arrApproxDelay;
	public boolean arrHidden;
	public Platform depPlatform;
	public boolean depPlatformChanged;
	public boolean depCancelled;
	public boolean depApproxDelay;
	public boolean depHidden;
	public Location depLocation;
	public Location arrLocation;
	public boolean additional;
	/**
	 * Both offsets are read from the stop in every factory, 0 when the stop gives none.
	 */
	public int depTzOffset;
	public int arrTzOffset;
	/**
	 * Arrival times default to -1, which a departure-only stop keeps.
	 */
	public int arrTime = -1;
	public int arrTimeR = -1;
	public int arrIcon;
	/**
	 * Set to -1 in the constructor, so an arrival-only stop keeps no departure time.
	 */
	public int depTime;
	public int depTimeR;
	public int depIcon;
	public Location location;
	/**
	 * Starts with the location's messages; the stop's own messages are appended after them.
	 */
	public List<RouteMessage> messages;
	public ResultList<Attribute> attributes;

	/**
	 * The location is converted first because the loop reads it through getLocation; its messages
	 * go into this stop's own new list, so later additions don't touch the location.
	 */
	@SuppressWarnings("hiding")
	public StopInfo(HCILocation location, HCICommon common)
	{
		arrIcon = 0;
		depTime = -1;
		depTimeR = -1;
		depIcon = 0;
		this.location = new LocationConverter().convertLocation(location, common);
		messages = new ArrayList<>();
		attributes = new ResultList<Attribute>();
		for(int j = 0; j < getLocation().getMessageCount(); j++)
			messages.add(getLocation().getMessage(j));
	}

	/**
     * convert the arrival stop of the given section of a connection.
     */
    public static StopInfo arrivalFromConnection(HCIConnection connection, HCICommon common, int idx)
    {
        // idx indexes connection.getSecL(); approxDelay is false when the section has no journey.
        HCIConSection section = connection.getSecL().get(idx);
        boolean approxDelay = section.getJny() != null ? section.getJny().getApproxDelay() : false;
        return arrivalFromStop(common, section.getArr(), approxDelay);
    }

	/**
     * convert a stop where a Journey ends.
     */
	public static StopInfo arrivalFromStop(HCICommon common, HCIJourneyStop stop, boolean approxDelay) 
    {
        StopInfo arrivalStop;
        HCILocation location = HciUtils.getOrThrow(common.getLocL(), stop.getLocX());
        Platform aPlatfS = HciUtils.toPlatform(stop.getAPltfS());
        Platform aPlatfR = HciUtils.toPlatform(stop.getAPltfR());
        // -1 marks a missing scheduled or realtime arrival time.
        int sAtime = stop.getATimeS() != null ? HciUtils.parseHciTime(stop.getATimeS()) : -1;
        int rAtime = stop.getATimeR() != null ? HciUtils.parseHciTime(stop.getATimeR()) : -1;
        boolean aCncl = stop.getACncl();

        arrivalStop = new StopInfo(location, common);
        arrivalStop.arrApproxDelay = approxDelay;
        // The ternary binds loosest, so this stores the change flag, then takes the realtime
        // platform if a change is flagged or no scheduled platform exists; e.g. no change with a
        // null scheduled platform still gives the realtime one.
        arrivalStop.arrPlatform = (arrivalStop.arrPlatformChanged = stop.getAPlatfCh()) || aPlatfS == null ? aPlatfR : aPlatfS;
        arrivalStop.arrTimeR = rAtime;
        arrivalStop.arrTime = sAtime;
        arrivalStop.arrCancelled = aCncl;
        arrivalStop.additional = stop.getIsAdd();
        arrivalStop.arrIcon = HciUtils.getIconFgColor(common, stop.getAIconRX());
        arrivalStop.arrHidden = stop.getAHide();
        // An alternative arrival location, when given, is converted separately and tagged with
        // type 102.
        if (stop.getALocX() != null)
        {
            arrivalStop.arrLocation = new LocationConverter().convertLocation(common.getLocL().get(stop.getALocX()), common);
            arrivalStop.arrLocation.setType(102);
        }
        // Only type A remarks referenced by the location become attributes, and they get no range,
        // so they cover the whole stop.
        for (Integer remarkIdx : location.getRRefL())
        {
            HCIRemark remark = common.getRemL().get(remarkIdx);
            if (remark.getType() == HCIRemarkType.A)
                arrivalStop.attributes.entries.add(new ResultEntry<Attribute>(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio())));
        }

        // Runs after the constructor has set location and copied its messages, since
        // addStopMessages reads the location name.
        addStopMessages(arrivalStop, stop, common);
        arrivalStop.depTzOffset = stop.getDTZOffset() != null ? (int)stop.getDTZOffset() : 0;
        arrivalStop.arrTzOffset = stop.getATZOffset() != null ? (int)stop.getATZOffset() : 0;
		return arrivalStop;
    }

	/**
     * convert a stop where a Journey begins.
     */
public static	StopInfo departureFromStop(HCICommon common, HCIJourneyStop stop, boolean approxDelay) 
    {
        // Mirrors arrivalFromStop on the departure side; arrival fields keep their -1 and false
        // defaults.
        StopInfo departureStop;
        HCILocation location = HciUtils.getOrThrow(common.getLocL(), stop.getLocX());
        Platform dPlatfS = HciUtils.toPlatform(stop.getDPltfS());
        Platform dPlatfR = HciUtils.toPlatform(stop.getDPltfR());
        int sDtime = stop.getDTimeS() != null ? HciUtils.parseHciTime(stop.getDTimeS()) : -1;
        int rDtime = stop.getDTimeR() != null ? HciUtils.parseHciTime(stop.getDTimeR()) : -1;
        boolean dCncl = stop.getDCncl();

        departureStop = new StopInfo(location, common);
        departureStop.depApproxDelay = approxDelay;
        departureStop.depPlatform = (departureStop.depPlatformChanged = stop.getDPlatfCh()) || dPlatfS == null ? dPlatfR : dPlatfS;
        departureStop.depTimeR = rDtime;
        departureStop.depTime = sDtime;
        departureStop.depCancelled = dCncl;
        departureStop.additional = stop.getIsAdd();
        departureStop.depIcon = HciUtils.getIconFgColor(common, stop.getDIconRX());
        departureStop.depHidden = stop.getDHide();
        if (stop.getDLocX() != null)
        {
            departureStop.depLocation = new LocationConverter().convertLocation(common.getLocL().get(stop.getDLocX()), common);
            departureStop.depLocation.setType(102);
        }
        for (Integer remarkIdx : location.getRRefL())
        {
            HCIRemark remark = common.getRemL().get(remarkIdx);
            if (remark.getType() == HCIRemarkType.A)
                departureStop.attributes.entries.add(new ResultEntry<Attribute>(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio())));
        }

        addStopMessages(departureStop, stop, common);
        departureStop.depTzOffset = stop.getDTZOffset() != null ? (int)stop.getDTZOffset() : 0;
        departureStop.arrTzOffset = stop.getATZOffset() != null ? (int)stop.getATZOffset() : 0;		return departureStop;
    }

	/**
     * convert the departure stop of the given section of a connection.
     */
    public static StopInfo departureFromConnection(HCIConnection connection, HCICommon common, int idx)
    {
        // approxDelay is false when the section has no journey, as in arrivalFromConnection.
        HCIConSection section = connection.getSecL().get(idx);
        boolean approxDelay = section.getJny() != null ? section.getJny().getApproxDelay() : false;
        return departureFromStop(common, section.getDep(), approxDelay);
    }

	/**
     * convert a stop in the middle of a Journey, with arrival and departure data.
     */
    public static StopInfo intermediateFromStop(HCICommon common, HCIJourneyStop stop, boolean approxDelay)
    {
        // Departure fields are filled first, then arrival fields from the same stop, both with the
        // same approxDelay.
        StopInfo intermediateStop;
        HCILocation location = HciUtils.getOrThrow(common.getLocL(), stop.getLocX());

        Platform dPlatfS = HciUtils.toPlatform(stop.getDPltfS());
        Platform dPlatfR = HciUtils.toPlatform(stop.getDPltfR());
        int sDtime = stop.getDTimeS() != null ? HciUtils.parseHciTime(stop.getDTimeS()) : -1;
        int rDtime = stop.getDTimeR() != null ? HciUtils.parseHciTime(stop.getDTimeR()) : -1;
        boolean dCncl = stop.getDCncl();

        intermediateStop = new StopInfo(location, common);
        intermediateStop.depApproxDelay = approxDelay;
        intermediateStop.depPlatform = (intermediateStop.depPlatformChanged = stop.getDPlatfCh()) || dPlatfS == null ? dPlatfR : dPlatfS;
        intermediateStop.depTimeR = rDtime;
        intermediateStop.depTime = sDtime;
        intermediateStop.depCancelled = dCncl;
        intermediateStop.additional = stop.getIsAdd();
        intermediateStop.depIcon = HciUtils.getIconFgColor(common, stop.getDIconRX());
        intermediateStop.depHidden = stop.getDHide();

        Platform aPlatfS = HciUtils.toPlatform(stop.getAPltfS());
        Platform aPlatfR = HciUtils.toPlatform(stop.getAPltfR());
        int sAtime = stop.getATimeS() != null ? HciUtils.parseHciTime(stop.getATimeS()) : -1;
        int rAtime = stop.getATimeR() != null ? HciUtils.parseHciTime(stop.getATimeR()) : -1;
        boolean aCncl = stop.getACncl();

        intermediateStop.arrApproxDelay = approxDelay;
        intermediateStop.arrPlatform = (intermediateStop.arrPlatformChanged = stop.getAPlatfCh()) || aPlatfS == null? aPlatfR : aPlatfS;
        intermediateStop.arrTimeR = rAtime;
        intermediateStop.arrTime = sAtime;
        intermediateStop.arrCancelled = aCncl;
        intermediateStop.additional = stop.getIsAdd();
        intermediateStop.arrIcon = HciUtils.getIconFgColor(common, stop.getAIconRX());
        intermediateStop.arrHidden = stop.getAHide();

        for (Integer remarkIdx : location.getRRefL())
        {
            HCIRemark remark = common.getRemL().get(remarkIdx);
            if (remark.getType() == HCIRemarkType.A)
                intermediateStop.attributes.entries.add(new ResultEntry<Attribute>(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio())));
        }

        addStopMessages(intermediateStop, stop, common);
        intermediateStop.depTzOffset = stop.getDTZOffset() != null ? (int)stop.getDTZOffset() : 0;
        intermediateStop.arrTzOffset = stop.getATZOffset() != null ? (int)stop.getATZOffset() : 0;
		return intermediateStop;
    }

    /**
     * Adds the stop's messages, tagged with the location name and the negated stop idx: idx 4
     * passes -4, and a null idx passes 0.
     */
    public static void addStopMessages(StopInfo departureStop,
			HCIJourneyStop journey, HCICommon common) {
    	HciUtils.addHciMessages(departureStop.messages, journey.getMsgL(), common, false, departureStop.location.getName(), journey.getIdx()!=null? -journey.getIdx() : 0);
	}

	@Override
	public boolean isDepartureCancelled() {
		return depCancelled;
	}

	/**
	 * Reflects only the arrival-side flag; isDepartureCancelled reports the departure side.
	 */
	@Override
	public boolean isCancelled() {
		return arrCancelled;
	}

	@Override
	public int getArrivalDelay() {
		return arrTime;
	}

	@Override
	public boolean isReachable() {
		return additional;
	}

	@Override
	public boolean isDepartureTimeHidden() {
		return depHidden;
	}

	/**
	 * Arrival-side platform; getPlatformInfo returns the departure side.
	 */
	@Override
	public Platform getPlatform() {
		return arrPlatform;
	}

	@Override
	public boolean hasPlatformChange() {
		return depPlatformChanged;
	}

	@Override
	public int getArrivalTimezoneOffset() {
		return arrTzOffset;
	}

	@Override
	public boolean isArrivalDelayApproximate() {
		return arrApproxDelay;
	}

	@Override
	public int getDepartureDelay() {
		return depIcon;
	}

	/**
	 * -1 when the stop has no realtime departure.
	 */
	@Override
	public int getRealtimeDepartureTime() {
		return depTimeR;
	}

	@Override
	public IndexedList<Attribute> getAttributes() {
		return attributes;
	}

	@Override
	public RouteMessage getMessage(int num) {
		return messages.get(num);
	}

	@Override
	public int getMessageCount() {
		return messages.size();
	}

	@Override
	public boolean isFirst() {
		return depApproxDelay;
	}

	@Override
	public boolean isLast() {
		return arrPlatformChanged;
	}

	@Override
	public boolean isArrivalTimeHidden() {
		return arrHidden;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	/**
	 * Realtime arrival value, -1 when absent.
	 */
	@Override
	public int getArrivalTime() {
		return arrTimeR;
	}

	/**
	 * Scheduled departure, -1 when absent, e.g. at the last stop of a journey.
	 */
	@Override
	public int getDepartureTime() {
		return depTime;
	}

	@Override
	public int getPlannedTime() {
		return depTzOffset;
	}

	@Override
	public int getDelay() {
		return arrIcon;
	}

	@Override
	public Platform getPlatformInfo() {
		return depPlatform;
	}
}
