/*
 * Adapts one HCI connection, taken from a trip search or a reconstruction result, to the app's
 * Connection model. The constructor does the heavy work once: it gathers global and connection
 * messages, builds one leg per HCI section, appends the departure and arrival stops to allParts,
 * and wraps the connection's tariff result if there is one. Most getters then translate HCI fields
 * into TalnolorDataTypes values, often by enum ordinal or integer code. Equality and hashing go
 * through getChecksum, so two objects with the same checksum count as one connection in hashed
 * collections.
 */
package app.talnolor.journey;

import app.display.Co2Emissions;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemContainer;
import app.push.subscription.Leg;
import app.push.subscription.Measurement;
import app.push.subscription.MessageHolder;
import app.push.subscription.PushAboOptions;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.push.subscription.TransportSection;
import app.push.subscription.VehicleInfo;

import de.talnolor.data.TalnolorDataTypes.Alternatives;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.TalnolorDataTypes.ChangeRating;
import de.talnolor.data.TalnolorDataTypes.ConnectionChecksumType;
import de.talnolor.data.TalnolorDataTypes.ConnectionErrorType;
import de.talnolor.data.TalnolorDataTypes.ConnectionGisType;
import de.talnolor.data.TalnolorDataTypes.IVGisType;
import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.data.TalnolorDataTypes.ReservationState;
import de.talnolor.data.TalnolorDataTypes.SubscriptionState;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConSection;
import de.talnolor.hci.model.HCIConSectionType;
import de.talnolor.hci.model.HCIConnection;
import de.talnolor.hci.model.HCIEco;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIServiceResult_GenericTripSearch;
import de.talnolor.hci.model.HCIServiceResult_Reconstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TripConnection implements Connection, ItemContainer {
    public HCIConnection hciConnection;

    public HCICommon common;
    public Vector<RouteMessage> messageList;
    public List<HCIMessage> messages;

    public String startPoint;
    public String endPoint;

    /**
     * Index-aligned with the HCI section list, so getSection(i) is the leg for section i.
     */
    public Vector<Leg> connectionParts;

    /**
     * Holds the legs in section order, followed by the departure stop and then the arrival stop.
     */
    public List<MessageHolder> allParts;


    /**
     * Cache for getAnyDayChecksum; it stays null until a checksum is first computed.
     */
    public String checksumAnyDay = null;

    @Override
    public int getTransfers() {
        return 0;
    }

    /**
     * Built in the constructor from the HCI tariff result or replaced through setTariff; tariffSet
     * records only the second path.
     */
    public PushAboOptions tariff = null;
    public boolean tariffSet = false;
    @Override
    public int getChangeCount() {
        // A missing change count is reported as 0.
        return hciConnection.getChg() != null ? hciConnection.getChg():0;
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public int getSectionCount() {
        return hciConnection.getSecL().size();
    }

    @Override
    public boolean isCancelled() {
        return tariffSet;
    }

    @Override
    public int getRating() {
        return hciConnection.getBadSecRefX() == null ? -1:hciConnection.getBadSecRefX();
    }

    @Override
    public TalnolorDataTypes.ConnectionGisType getGisType() {

        // A trip made of one transport section maps to a pure mode. PARKRIDE is not in the car
        // list here, so it yields UNKNOWN.
        if(getSectionCount() == 1 && getSection(0) instanceof TransportSection)
        {

            TalnolorDataTypes.IVGisType iv = ((TransportSection) getSection(0)).getGisType();
            if(iv == TalnolorDataTypes.IVGisType.WALK)
                return TalnolorDataTypes.ConnectionGisType.WALKONLY;
            if(iv == TalnolorDataTypes.IVGisType.BIKE)
                return TalnolorDataTypes.ConnectionGisType.BIKEONLY;

            if(iv == TalnolorDataTypes.IVGisType.CAR ||
                    iv == TalnolorDataTypes.IVGisType.KISSRIDE ||
                    iv == TalnolorDataTypes.IVGisType.TAXI )
                return TalnolorDataTypes.ConnectionGisType.CARONLY;

            return TalnolorDataTypes.ConnectionGisType.UNKNOWN;
        }
        else if(getSection(0) instanceof TransportSection ||
                getSection(getSectionCount()-1) instanceof TransportSection)
        {
            // With more than one section only the first and last are inspected, and car wins over
            // bike. For example, first BIKE and last PARKRIDE gives WITHCAR, while first BIKE and
            // last WALK gives WITHBIKE.
            boolean car = false;
            boolean bike = false;
            if(getSection(0) instanceof TransportSection)
            {
                TalnolorDataTypes.IVGisType iv = ((TransportSection) getSection(0)).getGisType();
                if(iv == TalnolorDataTypes.IVGisType.CAR ||
                        iv == TalnolorDataTypes.IVGisType.KISSRIDE ||
                        iv == TalnolorDataTypes.IVGisType.TAXI ||
                        iv == TalnolorDataTypes.IVGisType.PARKRIDE )
                {
                    car = true;
                }

                if(iv == TalnolorDataTypes.IVGisType.BIKE)
                {
                    bike = true;
                }
            }

            if(getSection(getSectionCount()-1) instanceof TransportSection)
            {
                TalnolorDataTypes.IVGisType iv = ((TransportSection) getSection(getSectionCount()-1)).getGisType();
                if(iv == TalnolorDataTypes.IVGisType.CAR ||
                        iv == TalnolorDataTypes.IVGisType.KISSRIDE ||
                        iv == TalnolorDataTypes.IVGisType.TAXI ||
                        iv == TalnolorDataTypes.IVGisType.PARKRIDE )
                {
                    car = true;
                }

                if(iv == TalnolorDataTypes.IVGisType.BIKE)
                {
                    bike = true;
                }
            }

            if(car)
                return TalnolorDataTypes.ConnectionGisType.WITHCAR;
            if(bike)
                return TalnolorDataTypes.ConnectionGisType.WITHBIKE;
            return TalnolorDataTypes.ConnectionGisType.WITHWALK;

        }

        // Reached when neither end section is a transport section. This includes a lone
        // non-transport section, where both end checks look at index 0.
        return TalnolorDataTypes.ConnectionGisType.WITHWALK;
    }


    @Override
    public TalnolorDataTypes.ReservationState getReservationState() {
        // Maps by ordinal, so the result depends on the declaration order of the HCI state enum: 0
        // gives CLASS_ALL, 1 gives CLASS_1, 3 gives CLASS_2, and ordinal 2 or any other gives
        // UNKNOWN.
        switch(hciConnection.getResState().ordinal())
        {
            case 0:
                return TalnolorDataTypes.ReservationState.CLASS_ALL;
            case 1:
                return TalnolorDataTypes.ReservationState.CLASS_1;
            case 3:
                return TalnolorDataTypes.ReservationState.CLASS_2;
            default:
                break;
        }
        return TalnolorDataTypes.ReservationState.UNKNOWN;
    }

    @Override
    public List<? extends MessageHolder> getItems2() {
        return allParts;
    }


    public TripConnection(HCIServiceResult_Reconstruction reconstruction)
    {
        // Uses the first connection of the reconstruction's list; an empty list makes get(0)
        // throw.
        this(reconstruction.getFpB(), reconstruction.getFpE(), reconstruction.getOutConL().get(0), reconstruction.getCommon(), reconstruction.getOutGlobMsgL());
    }

    public TripConnection(HCIServiceResult_GenericTripSearch tripSearch, int conIdx)
    {
        this(tripSearch.getFpB(), tripSearch.getFpE(), tripSearch.getOutConL().get(conIdx), tripSearch.getCommon(), tripSearch.getOutGlobMsgL());
    }

    public TripConnection(String startPoint, String endPoint, HCIConnection hciConnection, HCICommon common, List<HCIMessage> messages)
    {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.hciConnection = hciConnection;
        this.common = common;
        this.messages = messages;


        // Global messages are added first with the flag true, then the connection's own messages
        // with false, which fixes their order in messageList.
        messageList = new Vector<RouteMessage>();
        HciUtils.addHciMessages(messageList, this.messages,common, true, null, 0);
        HciUtils.addHciMessages(messageList, this.hciConnection.getMsgL(), common, false, null);

        connectionParts = new Vector<Leg>();

        // Sections carrying a journey become ConnectionSectionInfo and the others
        // ConnectionSection. Each leg receives this while allParts and tariff are still unset.
        for(int i =0; i < getSectionCount(); i++)
        {
            if(hciConnection.getSecL().get(i).getJny() != null)
            {
                connectionParts.add(new ConnectionSectionInfo(this, hciConnection, common, i));
            }
            else
            {
                connectionParts.add(new ConnectionSection(this, hciConnection, common, i));
            }
        }

        allParts = new ArrayList<>();
        allParts.addAll(connectionParts);
        allParts.add(getDepartureStop());
        allParts.add(getArrivalStop());

        // A tariff wrapper exists only when the connection carries a tariff result; otherwise
        // getTariff returns null until setTariff is called.
        if(hciConnection.getTrfRes() != null)
        {
            tariff = new TariffResultData(hciConnection.getTrfRes(),
                    hciConnection.getOvwTrfRefL(), getReconstructionKey(), common);
        }

    }

    @Override
    public boolean isBookable() {
        return hciConnection.getShowARSLink();
    }

    @Override
    public String getReconstructionKey() {
        return hciConnection.getCtxRecon();
    }

    @Override
    public String getId() {

        // Both a null and an empty connection id yield null.
        if(hciConnection.getCid() != null && !hciConnection.getCid().equals(""))
            return hciConnection.getCid();

        return null;
    }

    @Override
    public RouteKey getServiceDays() {
        return HciUtils.createDaysInfo(hciConnection.getSDays(), startPoint, endPoint);
    }

    @Override
    public TalnolorDataTypes.SubscriptionState getSubscriptionState() {
        // No subscription info means NO. Otherwise ordinal 0 is YES, 2 is PARTIAL and any other
        // ordinal is NO, so the result depends on the HCI enum's declaration order.
        if(hciConnection.getConSubscr() == null)
            return TalnolorDataTypes.SubscriptionState.NO;

        switch(hciConnection.getConSubscr().ordinal()) {
            case 0: return TalnolorDataTypes.SubscriptionState.YES;
            case 2: return TalnolorDataTypes.SubscriptionState.PARTIAL;
            default: return TalnolorDataTypes.SubscriptionState.NO;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        if( !( obj instanceof  Connection))
            return false;

        // Any Connection implementation with an equal checksum compares equal. Only when this
        // checksum is null does identity decide, and the this == obj test has already covered that
        // case.
        if(getChecksum() != null)
            return getChecksum().equals(((Connection)obj).getChecksum());

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal checksums give equal hashes, and a null checksum falls back to
        // identity hashing.
        String note = getChecksum();
        if(note != null)
            return note.hashCode();

        return super.hashCode();
    }

    @Override
    public int getPriceLevel() {
        return hciConnection.getUseableTime();
    }

    @Override
    public String getChecksum() {
        // The server checksum wins; otherwise a NORMAL checksum is computed on every call, unlike
        // the any-day checksum, which is cached.
        String id = hciConnection.getCksum();

        if(id != null )
            return id;

        id = HciUtils.computeChecksum(this, TalnolorDataTypes.ConnectionChecksumType.NORMAL);

        return id;
    }

    @Override
    public int getDistance() {
        return hciConnection.getDist();
    }

    @Override
    public RouteMessage getMessage(int position) {
        return messageList.get(position);
    }

    @Override
    public int getMessageCount() {
        return messageList.size();
    }

    @Override
    public Leg getSection(int position) {
        return connectionParts.get(position);
    }

    @Override
    public PushAboOptions getTariff() {
        return tariff;
    }

    @Override
    public TalnolorDateTime getDate() {
        return HciUtils.parseHciDate(hciConnection.getDate());
    }

    @Override
    public VehicleInfo getSotInfo() {
        return HciUtils.toSotInfo(common, null);
    }


    @Override
    public Stopover getArrivalStop() {
        return StopInfo.arrivalFromConnection(hciConnection, common, getSectionCount()-1);
    }

    @Override
    public Measurement getCo2Emissions() {
        HCIEco eco = hciConnection.getEco();
        // Without eco data an empty Co2Emissions is returned instead of null.
        if(eco != null)
        {
            return new Co2Emissions(null, eco.getCo2());
        }

        return new Co2Emissions();
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {

        // Codes 1, 2, 4 and 5 map to ratings; 3, any other value or a missing rating give NO_INFO.
        final Integer scoreValue = hciConnection.getSotRating();

        if(scoreValue != null)
        {
            if(scoreValue == 1)
                return TalnolorDataTypes.ChangeRating.GUARANTEED;
            else if(scoreValue == 2)
                return TalnolorDataTypes.ChangeRating.REACHABLE;
            else if(scoreValue == 4)
                return TalnolorDataTypes.ChangeRating.UNLIKELY;
            else if(scoreValue == 5)
                return TalnolorDataTypes.ChangeRating.IMPOSSIBLE;
        }
        return TalnolorDataTypes.ChangeRating.NO_INFO;
    }

    @Override
    public int getDuration() {
        return HciUtils.parseHciTime(hciConnection.getDur());
    }

    @Override
    public String getAnyDayChecksum() {
        // A null result is not cached, so the computation repeats until it returns a value.
        if(checksumAnyDay != null)
            return checksumAnyDay;
        checksumAnyDay = HciUtils.computeChecksum(this, TalnolorDataTypes.ConnectionChecksumType.ANYDAY);
        return checksumAnyDay;
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        // Cancellation is checked across all journey sections before reachability, so it wins even
        // when an earlier section is unreachable: section 0 unreachable and section 2 cancelled
        // gives CANCEL. A journey section counts as cancelled if the journey, its departure or its
        // arrival is flagged.
        for(int sec=0; sec < getSectionCount(); sec++)
        {
            HCIConSection section = hciConnection.getSecL().get(sec);
            if(section.getType() == HCIConSectionType.JNY)
            {
                if( (section.getJny() != null && section.getJny().getIsCncl())
                        || (section.getDep() != null && section.getDep().getDCncl())
                        || (section.getArr() != null && section.getArr().getACncl()))
                    return TalnolorDataTypes.ProblemState.CANCEL;
            }
        }

        // jetzt alles neu durch und nach reachable suchen
        for(int sec = 0; sec < getSectionCount(); sec++)
        {
            HCIConSection section = hciConnection.getSecL().get(sec);
            // Only journey sections with journey data are tested; a section without it is treated
            // as reachable.
            if( (section.getType() == HCIConSectionType.JNY && section.getJny() != null && !section.getJny().getIsRchbl()))
            {
                return TalnolorDataTypes.ProblemState.TOOLATE;
            }
        }

        return TalnolorDataTypes.ProblemState.INTIME;
    }

    @Override
    public Stopover getDepartureStop() {
        return StopInfo.departureFromConnection(hciConnection, common, 0);
    }

    @Override
    public void setTariff(PushAboOptions tariff) {
        // Replaces whatever tariff the constructor built and sets tariffSet, which then stays
        // true.
        this.tariff = tariff;
        tariffSet = true;
    }

    @Override
    public TalnolorDataTypes.Alternatives getAlternatives() {
        // hasAlt is checked first, so a connection flagged both ways reports HAS_ALTERNATIVE.
        if(hciConnection.getHasAlt())
            return TalnolorDataTypes.Alternatives.HAS_ALTERNATIVE;
        if(hciConnection.getIsAlt())
            return TalnolorDataTypes.Alternatives.IS_ALTERNATIVE;

        return TalnolorDataTypes.Alternatives.NO_ALTERNATIVE;
    }

    @Override
    public TalnolorDataTypes.ConnectionErrorType getErrorType() {
        // A null error means OK. Ordinal 0 is EXPIRED, 5 is WARN and every other ordinal is OK,
        // which ties the result to the declaration order of the HCI error enum.
        if(hciConnection.getErr() == null)
            return TalnolorDataTypes.ConnectionErrorType.OK;

        switch(hciConnection.getErr().ordinal())
        {
            case 0:
                return TalnolorDataTypes.ConnectionErrorType.EXPIRED;
            case 5:
                return TalnolorDataTypes.ConnectionErrorType.WARN;
            default:
                return TalnolorDataTypes.ConnectionErrorType.OK;
        }
    }
}
