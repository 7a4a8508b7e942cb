/*
 * Presents a single leg as a complete Connection. Stops, distance, duration and messages come from
 * the leg; every other value is a fixed default or null. Its fixed id MASTERCON-0 makes
 * ConnectionComparator sort it before all other connections.
 */
package app.push.subscription;

import app.display.Co2Emissions;
import de.talnolor.data.TalnolorDataTypes;
import kotlin.jvm.internal.Intrinsics;

public final class MasterConnection implements Connection {
    public final Leg section;

    public MasterConnection(Leg section) {
        // Rejects a null section at construction, so every delegating method can use section
        // directly.
        Intrinsics.checkParameterIsNotNull(section, "section");
        this.section = section;
    }

    @Override
    public TalnolorDataTypes.ConnectionGisType getGisType() {
        // Only a TransportSection has a transport type, so any other leg gives UNKNOWN.
        if (!(section instanceof TransportSection))
            return TalnolorDataTypes.ConnectionGisType.UNKNOWN;

        TalnolorDataTypes.IVGisType ivGisType = ((TransportSection) section).getGisType();
        if (ivGisType == null)
            return TalnolorDataTypes.ConnectionGisType.UNKNOWN;

        // mapped by the ordinal of the individual transport type
        switch (ivGisType.ordinal()) {
            // Ordinals 1, 3, 4 and 5 give WALKONLY, BIKEONLY, CARONLY and PARKRIDE; ordinals 6 and
            // 7 also give CARONLY; any other ordinal gives UNKNOWN.
            case 1:
                return TalnolorDataTypes.ConnectionGisType.WALKONLY;
            case 3:
                return TalnolorDataTypes.ConnectionGisType.BIKEONLY;
            case 4:
                return TalnolorDataTypes.ConnectionGisType.CARONLY;
            case 5:
                return TalnolorDataTypes.ConnectionGisType.PARKRIDE;
            case 6:
            case 7:
                return TalnolorDataTypes.ConnectionGisType.CARONLY;
        }
        return TalnolorDataTypes.ConnectionGisType.UNKNOWN;
    }

    @Override
    public TalnolorDataTypes.ReservationState getReservationState() {
        return TalnolorDataTypes.ReservationState.UNKNOWN;
    }

    @Override
    public Leg getSection(int index) {
        return section;
    }

    @Override
    public TalnolorDataTypes.SubscriptionState getSubscriptionState() {
        return TalnolorDataTypes.SubscriptionState.NO;
    }

    @Override
    public int getDistance() {
        return section.getDistance();
    }

    @Override
    public RouteMessage getMessage(int index) {
        RouteMessage message = section.getMessage(index);
        // Throws if the leg returns a null message; getArrivalStop and getDepartureStop apply the
        // same check.
        Intrinsics.checkExpressionValueIsNotNull(message, "section.getMessage(item)");
        return message;
    }

    @Override
    public int getMessageCount() {
        return section.getMessageCount();
    }

    @Override
    public int getChangeCount() {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getRating() {
        return -1;
    }

    /**
     * ConnectionComparator compares against this exact text to sort this connection ahead of all
     * others.
     */
    @Override
    public String getId() {
        return "MASTERCON-0";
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
    public String getChecksum() {
        return null;
    }

    @Override
    public String getReconstructionKey() {
        return null;
    }

    @Override
    public PushAboOptions getTariff() {
        return null;
    }

    @Override
    public int getTransfers() {
        return 0;
    }

    /**
     * Callers must not dereference this date; ConnectionComparator handles this connection by id
     * before it reads any date.
     */
    @Override
    public TalnolorDateTime getDate() {
        return null;
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public VehicleInfo getSotInfo() {
        return null;
    }

    @Override
    public Stopover getArrivalStop() {
        Stopover arrivalStop = section.getArrivalStop();
        Intrinsics.checkExpressionValueIsNotNull(arrivalStop, "section.arrivalStop");
        return arrivalStop;
    }

    @Override
    public Measurement getCo2Emissions() {
        // Each call returns a fresh Co2Emissions object.
        return new Co2Emissions();
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {
        return TalnolorDataTypes.ChangeRating.IMPOSSIBLE;
    }

    @Override
    public int getDuration() {
        // A leg duration of -1 is reported as 0; any other value passes through unchanged.
        return Integer.valueOf(section.getDuration() == -1 ? 0 : section.getDuration());
    }

    @Override
    public Stopover getDepartureStop() {
        Stopover departureStop = section.getDepartureStop();
        Intrinsics.checkExpressionValueIsNotNull(departureStop, "section.departureStop");
        return departureStop;
    }

    /**
     * Deliberately ignores the options, so getTariff keeps returning null.
     */
    @Override
    public void setTariff(PushAboOptions pushAboOptions) {
    }

    @Override
    public TalnolorDataTypes.Alternatives getAlternatives() {
        return TalnolorDataTypes.Alternatives.NO_ALTERNATIVE;
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        return null;
    }

    @Override
    public TalnolorDataTypes.ConnectionErrorType getErrorType() {
        return TalnolorDataTypes.ConnectionErrorType.OK;
    }

    @Override
    public String getAnyDayChecksum() {
        return null;
    }
}
