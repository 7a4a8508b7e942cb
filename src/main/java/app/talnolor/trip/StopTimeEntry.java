package app.talnolor.trip;

import app.display.ResultList;
import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import de.talnolor.data.Location;
import de.talnolor.data.Platform;

/**
 * One stop of an offline plan section: its stop record (name, number and the two record ids),
 * the times, and the realtime values (delay, platform, status) of its departure side and its
 * other (arrival) side. rawTime is the departure time as HHMM; encodedTime the arrival time as
 * HHMM plus 2400 per day after the section's start day. -1 marks a missing value.
 */
public class StopTimeEntry implements Stopover {
    public final String name;
    public final int id;
    public final int sid;
    public final int eid;
    public final Location location;

    public int rawTime = -1;
    public int encodedTime = -1;
    public int delay = -1;
    public int otherDelay = -1;
    public int status = -1;
    public int otherStatus = -1;
    public boolean approximate;
    public boolean approximateOther;
    public Platform platform;
    public Platform plannedPlatform;
    public boolean platformChanged;
    public boolean plannedPlatformChanged;
    public boolean first;
    public boolean last;

    public StopTimeEntry(String name, int id, int sid, int eid) {
        this.name = name;
        this.id = id;
        this.sid = sid;
        this.eid = eid;
        this.location = new Location(name);
        this.location.setStationNumber(id);
    }

    /**
     * "---" and blank texts stand for no platform and give null; other texts are trimmed.
     */
    public static String normalizePlatform(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.length() == 0 || "---".equals(text) ? null : text;
    }

    /** The stop record at number index of the plan's 14-byte stop records (offset at 54). */
    public static StopTimeEntry fromStopRecord(ResponseReader data, int index) {
        int offset = data.readShort(54) + 14 * index;
        String name = data.readString(data.readInt(offset + 0));
        int id = data.readShort(offset + 2);
        int sid = data.readShort(offset + 6);
        int eid = data.readShort(offset + 10);
        return new StopTimeEntry(name, id, sid, eid);
    }

    /** Departure stop of a section: its stop record (field 2) and departure time (field 0). */
    public static StopTimeEntry departure(ResponseReader data, int connIndex, int sectionIndex, int journeyIndex) {
        StopTimeEntry entry = fromStopRecord(data, data.readRecordField(connIndex, sectionIndex, 2));
        entry.rawTime = data.readRecordField(connIndex, sectionIndex, 0);
        entry.first = sectionIndex == 0;
        return entry;
    }

    /** Arrival stop of a section: its stop record (field 6) and arrival time (field 4). */
    public static StopTimeEntry arrival(ResponseReader data, int connIndex, int sectionIndex, int journeyIndex) {
        StopTimeEntry entry = fromStopRecord(data, data.readRecordField(connIndex, sectionIndex, 6));
        entry.encodedTime = data.readRecordField(connIndex, sectionIndex, 4);
        entry.last = sectionIndex == data.getSectionCount(connIndex) - 1;
        return entry;
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return new ResultList<>();
    }

    @Override
    public int getArrivalDelay() {
        return otherDelay;
    }

    @Override
    public int getArrivalTime() {
        return encodedTime;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public int getDepartureDelay() {
        return delay;
    }

    @Override
    public int getDepartureTime() {
        return rawTime;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getPlannedTime() {
        return rawTime != -1 ? rawTime : encodedTime;
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public Platform getPlatformInfo() {
        return plannedPlatform;
    }

    /** The realtime departure time as the other stops give it; a plan carries none. */
    @Override
    public int getRealtimeDepartureTime() {
        return -1;
    }

    @Override
    public int getArrivalTimezoneOffset() {
        return -1;
    }

    @Override
    public boolean isDepartureCancelled() {
        return false;
    }

    @Override
    public boolean hasPlatformChange() {
        return platformChanged || plannedPlatformChanged;
    }

    /** Bit 0x10 or 0x20 of the status flag marks the stop as cancelled, as for sections. */
    @Override
    public boolean isCancelled() {
        return status != -1 && ((status & 0x20) != 0 || (status & 0x10) != 0);
    }

    @Override
    public boolean isFirst() {
        return first;
    }

    @Override
    public boolean isLast() {
        return last;
    }

    @Override
    public boolean isDepartureTimeHidden() {
        return false;
    }

    @Override
    public boolean isReachable() {
        return !isCancelled();
    }

    @Override
    public boolean isArrivalDelayApproximate() {
        return false;
    }

    @Override
    public boolean isArrivalTimeHidden() {
        return false;
    }

    @Override
    public RouteMessage getMessage(int i) {
        throw new IndexOutOfBoundsException("no messages at a plan stop: " + i);
    }

    @Override
    public int getMessageCount() {
        return 0;
    }
}
