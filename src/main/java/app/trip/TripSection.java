/*
 * One connection of an offline plan, placed on one day and read lazily from the plan's
 * ResponseReader. The buffer builds it with the reader's first index as its day and then calls
 * setDay. getSection builds and caches each section on first use; each Departure gets the day as
 * its positionIndex. Start, arrival and duration come from the StopTimeEntry of the first
 * section's departure and the last section's arrival. Many Connection methods return fixed values
 * such as null, -1, false or an UNKNOWN/NO state, because a plan has no such data.
 */
package app.trip;

import app.common.IconKeyProvider;
import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Measurement;
import app.push.subscription.PushAboOptions;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.TransportSection;
import app.push.subscription.VehicleInfo;
import app.talnolor.trip.Departure;
import app.talnolor.trip.ResponseReader;
import app.talnolor.trip.StopTimeEntry;

import de.talnolor.data.TalnolorDataTypes;

/**
 * One connection of an offline plan (connection number index of the reader) on one day. Its
 * sections are read from the plan: types 1, 3 and 4 are walks, transfers and deviations (Leg),
 * all others journeys (Departure). The day is set by the buffer that places it.
 */
public class TripSection implements Connection {
    public final ResponseReader reader;
    public final int index;
    public final IconKeyProvider context;
    public int day;
    public PushAboOptions tariff;
    public Leg[] sections;

    public TripSection(ResponseReader reader, int index, IconKeyProvider context) {
        this.reader = reader;
        this.index = index;
        this.context = context;
        this.day = reader.getFirstIndex();
    }

    /**
     * The cached sections are dropped because each Departure holds the day it was built for in
     * positionIndex. Sections built before this call would otherwise keep the old day.
     */
    public void setDay(int day) {
        this.day = day;
        this.sections = null;
    }

    /** The start of the connection: its day at the departure time of the first section. */
    public TalnolorDateTime getStart() {
        int time = ((StopTimeEntry) getDeparture()).rawTime;
        // A negative raw time is clamped to 0, so the start falls at the beginning of the day.
        return TalnolorDateTime.ofHourMinute(day, Math.max(time, 0));
    }

    /** The departure stop of the first section. */
    public Stopover getDeparture() {
        return StopTimeEntry.departure(reader, index, 0, reader.getJourneyOffset(index));
    }

    /** The arrival stop of the last section. */
    public Stopover getArrival() {
        // With no sections, section 0 is read instead of -1.
        return StopTimeEntry.arrival(reader, index, Math.max(getSectionCount() - 1, 0), reader.getJourneyOffset(index));
    }

    @Override
    public String getId() {
        // The id includes both the connection number and the day, so one template placed on two
        // days gives two ids, for example "PLAN-5-120" and "PLAN-5-121".
        return "PLAN-" + index + "-" + day;
    }

    @Override
    public boolean isCancelled() {
        for (int i = 0; i < getSectionCount(); i++) {
            // Calling getSection twice costs little, because the first call caches the section.
            if (getSection(i) instanceof Departure && ((Departure) getSection(i)).getProblemState() == TalnolorDataTypes.ProblemState.CANCEL) {
                return true;
            }
        }
        return false;
    }

    /** Journey sections after the first one. */
    @Override
    public int getTransfers() {
        int journeys = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (getSection(i) instanceof Departure) {
                journeys++;
            }
        }
        // Only Departure sections count as journeys. For example, walk, train, walk, bus has two
        // journeys and gives 1. No journeys at all gives 0, not -1.
        return Math.max(journeys - 1, 0);
    }

    @Override
    public int getChangeCount() {
        return getTransfers();
    }

    @Override
    public boolean isRealtime() {
        return reader.hasExtended();
    }

    /** A plan connection can't be rebuilt by the server. */
    @Override
    public String getReconstructionKey() {
        return null;
    }

    @Override
    public TalnolorDateTime getDate() {
        return TalnolorDateTime.fromDays(day);
    }

    @Override
    public int getSectionCount() {
        return Math.max(reader.getSectionCount(index), 0);
    }

    @Override
    public int getRating() {
        return -1;
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        return isCancelled() ? TalnolorDataTypes.ProblemState.CANCEL : TalnolorDataTypes.ProblemState.INTIME;
    }

    @Override
    public TalnolorDataTypes.ConnectionGisType getGisType() {
        // The flag is set if any section is a TransportSection. WALKONLY is returned only when
        // that is the connection's single section.
        boolean walk = false;
        for (int i = 0; i < getSectionCount(); i++) {
            if (getSection(i) instanceof TransportSection) {
                walk = true;
            }
        }
        if (getSectionCount() == 1 && walk) {
            return TalnolorDataTypes.ConnectionGisType.WALKONLY;
        }
        return walk ? TalnolorDataTypes.ConnectionGisType.WITHWALK : TalnolorDataTypes.ConnectionGisType.UNKNOWN;
    }

    @Override
    public Leg getSection(int i) {
        // The array is sized by the section count at its first use. An i outside 0 to count-1
        // makes the array access throw.
        if (sections == null) {
            sections = new Leg[getSectionCount()];
        }
        if (sections[i] == null) {
            int journey = reader.getJourneyOffset(index);
            // Field 8 of the section record is its type, which decides the Leg or Departure class
            // below.
            int type = reader.readRecordField(index, i, 8);
            if (type == 1 || type == 3 || type == 4) {
                sections[i] = new app.talnolor.trip.Leg(reader, index, i, journey, context);
            } else {
                Departure departure = new Departure(reader, index, i, journey, context);
                // The section carries the connection's current day, which is why setDay must clear
                // this cache.
                departure.positionIndex = day;
                sections[i] = departure;
            }
        }
        return sections[i];
    }

    @Override
    public String getChecksum() {
        return null;
    }

    @Override
    public VehicleInfo getSotInfo() {
        return null;
    }

    @Override
    public Measurement getCo2Emissions() {
        return null;
    }

    @Override
    public TalnolorDataTypes.ReservationState getReservationState() {
        return TalnolorDataTypes.ReservationState.UNKNOWN;
    }

    @Override
    public TalnolorDataTypes.Alternatives getAlternatives() {
        return TalnolorDataTypes.Alternatives.NO_ALTERNATIVE;
    }

    @Override
    public int getDistance() {
        return -1;
    }

    @Override
    public boolean isBookable() {
        return false;
    }

    @Override
    public RouteKey getServiceDays() {
        return null;
    }

    @Override
    public int getPriceLevel() {
        return -1;
    }

    @Override
    public String getAnyDayChecksum() {
        return null;
    }

    @Override
    public PushAboOptions getTariff() {
        return tariff;
    }

    @Override
    public void setTariff(PushAboOptions options) {
        this.tariff = options;
    }

    @Override
    public Stopover getArrivalStop() {
        return getArrival();
    }

    @Override
    public Stopover getDepartureStop() {
        return getDeparture();
    }

    /** Departure to arrival, packed as DDHHMM like the sections' durations. */
    @Override
    public int getDuration() {
        // A negative time counts as 0.
        int departure = Math.max(((StopTimeEntry) getDeparture()).rawTime, 0);
        int arrival = Math.max(((StopTimeEntry) getArrival()).encodedTime, 0);
        // Both times are turned into minutes from day 0 (DD*1440 + HH*60 + MM). For example,
        // departure 2350 and arrival 2415 (next day, 00:15) give 1455 - 1430 = 25 minutes.
        int minutes = (arrival / 2400 * 1440 + arrival % 2400 / 100 * 60 + arrival % 100)
                - (departure / 2400 * 1440 + departure % 2400 / 100 * 60 + departure % 100);
        // An arrival before the departure gives 0, not a negative duration.
        minutes = Math.max(minutes, 0);
        int hours = minutes / 60;
        // The minutes are packed back as DDHHMM. For example, 1565 minutes is 26 h 5 min, which
        // gives (1*100 + 2)*100 + 5 = 10205, that is day 1, 02:05.
        return (hours / 24 * 100 + hours % 24) * 100 + minutes % 60;
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {
        return TalnolorDataTypes.ChangeRating.NO_INFO;
    }

    @Override
    public TalnolorDataTypes.ConnectionErrorType getErrorType() {
        return TalnolorDataTypes.ConnectionErrorType.OK;
    }

    @Override
    public TalnolorDataTypes.SubscriptionState getSubscriptionState() {
        return TalnolorDataTypes.SubscriptionState.NO;
    }

    @Override
    public RouteMessage getMessage(int i) {
        // getMessageCount is 0, so any index is out of range and this always throws.
        throw new IndexOutOfBoundsException("no messages for a plan connection: " + i);
    }

    @Override
    public int getMessageCount() {
        return 0;
    }
}
