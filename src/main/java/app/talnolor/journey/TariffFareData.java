/*
 * Turns one HCI tariff fare into a RouteSummary of its messages, tickets, external info and filter
 * lists. The constructor does all the work once and stores the results in final fields that the
 * getters return directly. Reference matching flows from the fare down to each ticket: a ticket is
 * flagged when the whole fare matched or when a T reference names its index. A fare without
 * tickets becomes a single ticket built from the fare itself and its filter map.
 */
package app.talnolor.journey;

import app.push.subscription.RouteMessage;
import app.push.subscription.RouteSummary;
import app.push.subscription.ContentBundle;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCITariffFare;
import de.talnolor.hci.model.HCITariffRef;
import de.talnolor.hci.model.HCITariffRefType;
import de.talnolor.hci.model.HCITariffTicket;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class TariffFareData implements RouteSummary {

    public final boolean fromPrice;

    public final ArrayList<RouteMessage> messages;
    public final List<TariffTicket> tickets;

    public final ContentBundle infoExternal;
    public final Map<String, List<String>> filterMap;

    /**
     * fare must be non-null, because it is dereferenced below whether or not common is null. Its
     * ticket list must also be non-null. tariffRefs may be null or empty.
     */
    public TariffFareData(HCICommon common, HCITariffFare fare, boolean matchesRef, List<? extends HCITariffRef> tariffRefs) {
        this.messages = new ArrayList<>();
        // Without common, no messages are added and the message count is 0.
        if (common != null) {
            HciUtils.addHciMessagesWithDefaults(this.messages, fare.getMsgL(), common, false, null, 0, 16, null);
        }

        // these values are read but not kept
        fare.getName();
        fare.getDesc();
        fare.getDtl();
        this.fromPrice = fare.getIsFromPrice();
        TariffPrice.fromPrice(fare.getPrice());

        ExternalContent.create(fare.getExtCont());

        infoExternal = ExternalContent.create(fare.getInfoExt());

        // Stays empty when the fare has no filter properties. Otherwise all four keys are present,
        // and each maps to null if its source list is missing, or else to the toString of every
        // element.
        this.filterMap = new HashMap<>();
        if (fare.getFilterProps() != null) {
            this.filterMap.put("REDUCTION", fare.getFilterProps() == null?
                    null :
                    fare.getFilterProps().getCardL() == null?
                            null :
                            fare.getFilterProps().getCardL().stream().map(r -> r.toString()).collect(Collectors.toList()));
            this.filterMap.put("TRAVELLER", fare.getFilterProps() == null?
                    null :
                    fare.getFilterProps().getTypePersL() == null?
                            null :
                            fare.getFilterProps().getTypePersL().stream().map(r -> r.toString()).collect(Collectors.toList()));
            this.filterMap.put("USAGE", fare.getFilterProps() == null?
                    null :
                    fare.getFilterProps().getUsageL() == null?
                            null :
                            fare.getFilterProps().getUsageL().stream().map(r -> r.toString()).collect(Collectors.toList()));
            this.filterMap.put("COMFORT", fare.getFilterProps() == null?
                    null :
                    fare.getFilterProps().getClassL() == null?
                            null :
                            fare.getFilterProps().getClassL().stream().map(r -> r.toString()).collect(Collectors.toList()));
        }

        // Each ticket's position in this list is what T references point to through getTicketX.
        List<HCITariffTicket> ticketL = fare.getTicketL();
        List<TariffTicket> ticketList = IntStream.range(0, ticketL.size()).mapToObj(tIdx -> {
            HCITariffTicket t = ticketL.get(tIdx);
            // Example: with matchesRef false and refs [T with ticketX 2, FS with ticketX 0], only
            // the ticket at index 2 is flagged, because the FS ref fails the type test. With
            // matchesRef true, every ticket is flagged.
            boolean matchesTicketRef = matchesRef || tariffRefs != null && !tariffRefs.isEmpty() && tariffRefs.stream().anyMatch(ref -> ref.getType() == HCITariffRefType.T && ref.getTicketX() != null && ref.getTicketX() == tIdx);

            return new TariffTicket(t, matchesTicketRef, null, 4);
        }).collect(Collectors.toList());

        // without tickets the fare itself is offered as the only ticket
        this.tickets = ticketList.isEmpty() ? kotlin.collections.ArraysKt.asList(new TariffTicket[]{new TariffTicket(fare, matchesRef, filterMap)}) : ticketList;
    }

    @Override
    public boolean isComplete() {
        // Reports the fare's from-price flag as read in the constructor.
        return fromPrice;
    }

    @Override
    public ContentBundle getExternalInfo() {
        return infoExternal;
    }

    @Override
    public Iterable getItems() {
        // Either the converted ticket list or the one-element list built from the fare.
        return tickets;
    }

    @Override
    public List getParts() {
        // The same list that getMessageCount and getMessage index into.
        return messages;
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public RouteMessage getMessage(int item) {
        // item must lie in 0 to getMessageCount() - 1, as ArrayList.get requires.
        return messages.get(item);
    }
}
