/*
 * Contract for one connection result: identity, counts, times, stops, states, ratings and a tariff
 * that setTariff can replace. ConnectionComparator orders implementations through getId, getDate,
 * the stop times, getDuration and getChangeCount, and MasterConnection implements it around a
 * single leg.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

public interface Connection extends MessageHolder {

    /**
     * ConnectionComparator puts the id MASTERCON-0, which MasterConnection returns, ahead of every
     * other connection.
     */
    String getId();

    boolean isCancelled();

    int getTransfers();

    int getChangeCount();

    boolean isRealtime();

    String getReconstructionKey();

    TalnolorDateTime getDate();

    int getSectionCount();

    int getRating();

    TalnolorDataTypes.ProblemState getProblemState();

    TalnolorDataTypes.ConnectionGisType getGisType();

    /**
     * MasterConnection ignores the index and always returns its one leg, reporting a section count
     * of 1.
     */
    Leg getSection(int index);

    String getChecksum();

    VehicleInfo getSotInfo();

    Measurement getCo2Emissions();

    TalnolorDataTypes.ReservationState getReservationState();

    TalnolorDataTypes.Alternatives getAlternatives();

    int getDistance();

    boolean isBookable();

    RouteKey getServiceDays();

    int getPriceLevel();

    String getAnyDayChecksum();

    PushAboOptions getTariff();

    void setTariff(PushAboOptions options);

    Stopover getArrivalStop();

    Stopover getDepartureStop();

    int getDuration();

    TalnolorDataTypes.ChangeRating getChangeRating();

    TalnolorDataTypes.ConnectionErrorType getErrorType();

    TalnolorDataTypes.SubscriptionState getSubscriptionState();
}
