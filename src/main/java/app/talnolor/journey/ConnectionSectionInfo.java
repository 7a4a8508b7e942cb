/*
 * Wraps one section of an HCI connection, chosen by its position in the connection's section list,
 * and precomputes its display data from the section's journey and the shared common tables. The
 * constructor does all the building in one pass: messages, service-day keys, product ranges over
 * the stop list, attribute remarks with stop ranges, a route and the stop list. Most getters then
 * return those lists or read the section's gis, dep and arr records directly, returning -1 or null
 * when a value is absent. The route can be replaced through setRoute, and attach starts a section
 * request task that is handed this object.
 */
package app.talnolor.journey;

import app.callback2.ProgressListener;
import app.display.IndexRange;
import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;
import app.talnolor.convert.JourneyBookingFactory;
import app.hci.util.HciUtils;
import app.push.net.HttpRequest;
import app.push.subscription.Attribute;
import app.push.subscription.ExtendedSection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.IndexedList;
import app.push.subscription.MessageHolder;
import app.push.subscription.Part;
import app.push.subscription.Route;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.common.Titled;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConSection;
import de.talnolor.hci.model.HCIConnection;
import de.talnolor.hci.model.HCIHimMessage;
import de.talnolor.hci.model.HCIJourneyHimMsg;
import de.talnolor.hci.model.HCIJourneyRemark;
import de.talnolor.hci.model.HCIJourneyStop;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectionSectionInfo
extends Journey
implements ExtendedSection,
TariffTextSource {
    /**
     * Filled only by the constructor: journey HIM messages first, then section messages, then
     * journey messages shifted by the departure index.
     */
    public List<RouteMessage> sectionMessages;
    /**
     * One key per service-day record of the journey, relative to the owning trip connection's
     * start and end points.
     */
    public ResultList<RouteKey> attributeSetsByDay;
    public ResultList<String> productNumbers;
    public ResultList<Attribute> remarkAttributes;
    /**
     * Holds the product name for each stop range, while productNumbers holds the product number
     * for the same ranges.
     */
    public ResultList<String> stationNames;
    public HCIConSection section;
    public List<MessageHolder> stops;
    public Titled title;
    /**
     * Non-null state is what isAttached reports.
     */
    public Route contextInfo;
    public HCIConnection connection;
    public int sectionIndex;
    public TripConnection connectionOwner;

    public ConnectionSectionInfo(TripConnection tripConnection, HCIConnection connection, HCICommon common, int sectionIndex) {
        // The section index must lie within the connection's section list, or the list lookup
        // throws before any field is set.
        super(connection.getSecL().get(sectionIndex).getJny(), common);
        this.connectionOwner = tripConnection;
        this.connection = connection;
        this.section = connection.getSecL().get(sectionIndex);
        this.sectionIndex = sectionIndex;
        this.sectionMessages = new ArrayList<RouteMessage>();
        // Each HIM reference carries an index into the common HIM list, which is resolved and
        // converted in reference order.
        Iterator iterator = this.journey.getHimL().iterator();
        while (iterator.hasNext()) {
            HCIJourneyHimMsg journeyHimMsg = (HCIJourneyHimMsg)iterator.next();
            HCIHimMessage himMessage = common.getHimL().get(journeyHimMsg.getHimX());
            this.sectionMessages.add(HciUtils.buildHimMessage(himMessage, common, false, this.getName()));
        }
        HciUtils.addHciMessages(this.sectionMessages, this.section.getMsgL(), common, false, this.getName());
        // Falls back to 0 when the section has no departure or the departure has no index, so a
        // departure idx of 3 passes -3 and a missing one passes 0.
        int departureIndex = this.section.getDep() == null || this.section.getDep().getIdx() == null ? 0 : this.section.getDep().getIdx();
        HciUtils.addHciMessages(this.sectionMessages, this.journey.getMsgL(), common, false, this.getName(), -departureIndex);
        this.attributeSetsByDay = new ResultList<RouteKey>();
        // An empty service-day list leaves the result empty rather than null.
        if (this.journey.getSDaysL().size() > 0) {
            for (int i = 0; i < this.journey.getSDaysL().size(); ++i) {
                RouteKey routeKey = HciUtils.createDaysInfo(this.journey.getSDaysL().get(i), this.connectionOwner.startPoint, this.connectionOwner.endPoint);
                this.attributeSetsByDay.entries.add(new ResultEntry<RouteKey>(routeKey));
            }
        }
        List<HCIJourneyStop> stopList = this.journey.getStopL();
        this.stationNames = new ResultList<String>();
        this.productNumbers = new ResultList<String>();
        // Example with prodX 2 and dProdX values null, null, 5, null over four stops: stop 2
        // closes range 0–2 for product 2 and switches to 5, stop 3 closes range 2–3 for product 5.
        // Adjacent ranges share their boundary stop, and a product change on the last stop is not
        // applied.
        int productIndex = this.journey.getProdX();
        int rangeStart = 0;
        // one product entry per stop range, closed at the last stop
        for (int i = 0; i < stopList.size(); ++i) {
            HCIJourneyStop stop = stopList.get(i);
            if (stop.getDProdX() != null && stop.getDProdX() != productIndex || i == stopList.size() - 1) {
                IndexRange range = new IndexRange(rangeStart, i, null);
                this.stationNames.entries.add(new ResultEntry<String>(common.getProdL().get(productIndex).getName(), range));
                this.productNumbers.entries.add(new ResultEntry<String>(common.getProdL().get(productIndex).getNumber(), range));
                if (i != stopList.size() - 1) {
                    productIndex = stop.getDProdX();
                }
                rangeStart = i;
            }
        }
        // With no stops the loop adds nothing, so a single entry without a range is taken from the
        // journey's product.
        if (stopList.size() == 0) {
            this.stationNames.add(common.getProdL().get(productIndex).getName());
            this.productNumbers.add(common.getProdL().get(productIndex).getNumber());
        }
        this.remarkAttributes = new ResultList<Attribute>();
        // Only remarks of type A become attributes; the remark index is resolved in the common
        // remark list.
        for (int i = 0; i < this.journey.getRemL().size(); ++i) {
            HCIJourneyRemark journeyRemark = this.journey.getRemL().get(i);
            HCIRemark remark = HciUtils.getOrThrow(common.getRemL(), journeyRemark.getRemX());
            if (remark.getType() != HCIRemarkType.A) continue;
            // Positions in the journey's stop list, or -1 when the remark gives no index or no
            // stop carries it; with five stops, 0 to 4 gives no range while 1 to 4 gives range
            // 1–4.
            int fromIndex = this.findStopIndex(journeyRemark.getFIdx());
            int toIndex = this.findStopIndex(journeyRemark.getTIdx());
            // no range when the remark covers the whole journey or its stops are unknown
            IndexRange range = fromIndex != -1 && toIndex != -1 && (fromIndex > 0 || toIndex < this.journey.getStopL().size() - 1)
                    ? new IndexRange(fromIndex, toIndex, null) : null;
            // A remark with no priority makes intValue throw here.
            this.remarkAttributes.entries.add(new ResultEntry<Attribute>(new RemarkAttribute(remark.getCode(), remark.getTxtN(), remark.getPrio().intValue()), range));
        }
        // isAttached is true after construction only if this returns non-null, unless setRoute
        // later supplies a route.
        this.contextInfo = new JourneyBookingFactory().createJourneyRoute(common, this.journey);
        this.stops = new ArrayList<MessageHolder>();
        // Must run after connection, section and common are set, because getStop reads them. The
        // list length always equals getNumberOfStops().
        for (int i = 0; i < this.getNumberOfStops(); ++i) {
            this.stops.add(this.getStop(i));
        }
    }

    @Override
    public int getMinAltitude() {
        // Same pattern as the other gis getters: -1 when the section has no gis record or the
        // value is missing.
        if (this.section.getGis() != null && this.section.getGis().getMinAlt() != null) {
            return this.section.getGis().getMinAlt();
        }
        return -1;
    }

    public final boolean isRealtimeActive() {
        // Realtime counts only when a realtime last-passed stop exists and the realtime progress
        // is non-negative; both getProgressPercent and getLastPassedStopIndex switch on this.
        return this.journey.getLPassStRT() != null && this.journey.getProcRT() >= 0;
    }

    @Override
    public int getProgressPercent() {
        if (this.isRealtimeActive()) {
            return this.journey.getProcRT();
        }
        return this.journey.getProc();
    }

    @Override
    public int getMaxAltitude() {
        if (this.section.getGis() != null && this.section.getGis().getMaxAlt() != null) {
            return this.section.getGis().getMaxAlt();
        }
        return -1;
    }

    @Override
    public int getNumberOfStops() {
        // Always at least 2, one for departure and one for arrival: zero or one journey stop gives
        // 2, five stops give 5.
        return Math.max(this.journey.getStopL().size() - 2, 0) + 2;
    }

    @Override
    public IndexedList<String> getProductNames() {
        return this.productNumbers;
    }

    @Override
    public void attach(HttpRequest httpTaskFactory, ProgressListener progressListener) {
        // The task is given the owner connection, this section's index and this object, and is
        // executed with no arguments.
        httpTaskFactory.createSectionTask(null, this.connectionOwner, this.sectionIndex, this, progressListener).execute(new Void[0]);
    }

    @Override
    public boolean isMatching(boolean arrival) {
        HCIConSection section = this.section;
        String context = arrival ? section.getPsCtxArrE() : section.getPsCtxDepL();
        if (context != null) {
            return true;
        }
        return false;
    }

    @Override
    public Stopover getStop(int index) {
        // Positions 0 and the last one come from the connection's departure and arrival for this
        // section; any other position reads the journey stop at that same position, e.g. position
        // 2 of five reads stop list entry 2.
        if (index == 0) {
            return StopInfo.departureFromConnection(this.connection, this.common, this.sectionIndex);
        }
        if (index == this.getNumberOfStops() - 1) {
            return StopInfo.arrivalFromConnection(this.connection, this.common, this.sectionIndex);
        }
        boolean approxDelay = false;
        HCIConSection section = this.connection.getSecL().get(this.sectionIndex);
        if (section.getJny() != null) {
            // Stays false when the section has no journey.
            approxDelay = section.getJny().getApproxDelay();
        }
        return StopInfo.intermediateFromStop(this.common, section.getJny().getStopL().get(index), approxDelay);
    }

    /**
     * Linear search for the first stop whose HCI idx equals the given value; returns its list
     * position, or -1 for null or no match.
     */
    public final int findStopIndex(Integer stopIndex) {
        if (stopIndex == null) {
            return -1;
        }
        for (int i = 0; i < this.journey.getStopL().size(); ++i) {
            if (!stopIndex.equals(this.journey.getStopL().get(i).getIdx())) continue;
            return i;
        }
        return -1;
    }

    @Override
    public List<? extends MessageHolder> getItems2() {
        // The list built in the constructor, one entry per getNumberOfStops position.
        return this.stops;
    }

    @Override
    public void setTitle(Titled titled) {
        this.title = titled;
    }

    @Override
    public boolean isAttached() {
        return this.contextInfo != null;
    }

    @Override
    public IndexedList<String> getOperators() {
        // Returns the per-range product names built in the constructor.
        return this.stationNames;
    }

    @Override
    public int getIndex2() {
        // Number of entries in the section's parJnyL list; getPart accepts indices below this.
        return this.section.getParJnyL().size();
    }

    @Override
    public IndexedList<RouteKey> getSections() {
        return this.attributeSetsByDay;
    }

    @Override
    public IndexedList<String> getLineNames() {
        // Null rather than an empty list when there is no summary; otherwise a one-entry list.
        if (this.getSummary() != null) {
            ResultList<String> resultList = new ResultList<String>();
            resultList.add(this.getSummary());
            return resultList;
        }
        return null;
    }

    @Override
    public int getArrivalDelay() {
        // Returns the gis posAlt value, or -1 when gis or the value is missing.
        if (this.section.getGis() != null && this.section.getGis().getPosAlt() != null) {
            return this.section.getGis().getPosAlt();
        }
        return -1;
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return this.remarkAttributes;
    }

    @Override
    public int getDistance() {
        // -1 stands for a missing distance.
        if (this.journey.getDist() == null) {
            return -1;
        }
        return this.journey.getDist();
    }

    @Override
    public RouteMessage getMessage(int index) {
        // Valid only for indices below getMessageCount; others throw from the list.
        return this.sectionMessages.get(index);
    }

    @Override
    public int getMessageCount() {
        return this.sectionMessages.size();
    }

    @Override
    public String getShortText() {
        // Null when the section has no gis record.
        if (this.section.getGis() != null) {
            return this.section.getGis().getCtx();
        }
        return null;
    }

    @Override
    public String getText(boolean arrival) {
        // Arrival reads the arrival context, departure reads the departure context.
        HCIConSection section = this.section;
        return arrival ? section.getPsCtxArrE() : section.getPsCtxDepL();
    }

    @Override
    public TalnolorDateTime getDate() {
        return HciUtils.parseHciDate(this.connection.getDate());
    }

    @Override
    public Stopover getArrivalStop() {
        return StopInfo.arrivalFromConnection(this.connection, this.common, this.sectionIndex);
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {
        TalnolorDataTypes.ChangeRating rating;
        // A realtime rating of 0 falls back to the planned one; then 1 gives GUARANTEED, 2
        // REACHABLE, 4 UNLIKELY, 5 IMPOSSIBLE, and any other value, 3 included, NO_INFO.
        int ratingValue = this.journey.getChRatingRT();
        if (ratingValue == 0) {
            ratingValue = this.journey.getChRatingSoll();
        }
        if (ratingValue != 1) {
            if (ratingValue != 2) {
                if (ratingValue != 4) {
                    if (ratingValue != 5) {
                        rating = TalnolorDataTypes.ChangeRating.NO_INFO;
                    } else {
                        rating = TalnolorDataTypes.ChangeRating.IMPOSSIBLE;
                    }
                } else {
                    rating = TalnolorDataTypes.ChangeRating.UNLIKELY;
                }
            } else {
                rating = TalnolorDataTypes.ChangeRating.REACHABLE;
            }
        } else {
            rating = TalnolorDataTypes.ChangeRating.GUARANTEED;
        }
        return rating;
    }

    @Override
    public int getLastPassedStopIndex() {
        // Returns the stop's HCI idx, not its list position; findStopIndex converts between them.
        // -1 when there is no such stop or idx.
        HCIJourneyStop passedStop = this.isRealtimeActive() ? this.journey.getLPassStRT() : this.journey.getLPassSt();
        if (passedStop != null && passedStop.getIdx() != null) {
            return passedStop.getIdx();
        }
        return -1;
    }

    @Override
    public int getDuration() {
        // Parsed from the journey's durS text.
        return HciUtils.parseHciTime(this.journey.getDurS());
    }

    @Override
    public int getStopCount() {
        if (this.section.getGis() != null && this.section.getGis().getNegAlt() != null) {
            return this.section.getGis().getNegAlt();
        }
        return -1;
    }

    @Override
    public Stopover getDepartureStop() {
        return StopInfo.departureFromConnection(this.connection, this.common, this.sectionIndex);
    }

    @Override
    public int getIndex() {
        // Returns the journey's chgDurR value.
        return this.journey.getChgDurR();
    }

    @Override
    public void setRoute(Route route) {
        this.contextInfo = route;
    }

    @Override
    public Part getPart(int index) {
        // Builds a fresh wrapper on each call over the indexed parJnyL entry.
        return new Journey(this.section.getParJnyL().get(index), this.common);
    }

    @Override
    public TalnolorDataTypes.ProblemState getProblemState() {
        // A null dInR or aOutR counts as true, so only an explicit false on either side gives
        // CANCEL; dep and arr must both be present.
        if (this.section.getDep().getDInR() == null || this.section.getDep().getDInR().booleanValue()) {
            if (this.section.getArr().getAOutR() == null || this.section.getArr().getAOutR().booleanValue()) {
                return TalnolorDataTypes.ProblemState.INTIME;
            }
            return TalnolorDataTypes.ProblemState.CANCEL;
        }
        return TalnolorDataTypes.ProblemState.CANCEL;
    }

    @Override
    public boolean isLast() {
        // Fixed values: isLast always true, isPartial always false.
        return true;
    }

    @Override
    public Route getRoute() {
        return this.contextInfo;
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public Titled getTitle() {
        return this.title;
    }
}
