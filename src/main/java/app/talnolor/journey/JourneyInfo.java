/*
 * Adapts one HCI journey-details result into the app's journey model, converting everything in the
 * constructor: messages, route, service-day validity, product ranges, direction text, remark
 * attributes and one stopover per stop. Ranged lists hold IndexRange objects over positions in the
 * journey's stop list, and a null range means the entry applies to the whole journey.
 * stopIndexByLocX and stopIndexByIdx turn HCI location and stop indices into those positions.
 * getStop picks the departure, intermediate or arrival form of StopInfo by position. attach does
 * no network work and reports completion at once.
 */
package app.talnolor.journey;

import app.callback2.ProgressListener;
import app.core.ConfigBase;
import app.display.IndexRange;
import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;
import app.talnolor.convert.JourneyBookingFactory;
import app.hci.util.HciUtils;
import app.push.net.HttpRequest;
import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.ItemContainer;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.MessageHolder;
import app.push.subscription.Route;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIJourneyRemark;
import de.talnolor.hci.model.HCIJourneyStop;
import de.talnolor.hci.model.HCIMessage;
import de.talnolor.hci.model.HCIRemark;
import de.talnolor.hci.model.HCIRemarkType;
import de.talnolor.hci.model.HCIServiceDays;
import de.talnolor.hci.model.HCIServiceResult_JourneyDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * implementation of Journey based on HCIServiceResult_JourneyDetails
 * 
 *
 */
public class JourneyInfo implements app.push.subscription.Journey, ItemContainer {

	/**
	 * Raw HCI journey; several getters read from it on each call instead of from the converted
	 * lists.
	 */
	public HCIJourney journey;
	/**
	 * Global messages come first, then the journey's own, so getMessage numbering starts with the
	 * global ones.
	 */
	public List<RouteMessage> messages;
	public Route route;
	public ResultList<RouteKey> validity;
	public ResultList<String> productNumbers;
	public ResultList<String> productNames;
	public ResultList<String> directionText;
	public ResultList<Attribute> attributes;
	public List<MessageHolder> stops;
	/**
	 * Shared lookup tables that the journey's product, location and remark indices point into;
	 * getStop still reads it after construction.
	 */
	public HCICommon common;

	/**
	 * Passes the result's fpB and fpE strings on as the date bounds that createDaysInfo receives.
	 */
	public JourneyInfo(HCIServiceResult_JourneyDetails result) {
		this(result.getJourney(), result.getCommon(),result.getGlobMsgL(),result.getFpB(),
				result.getFpE());
	}

	@SuppressWarnings("hiding")
	public JourneyInfo(HCIJourney journey,HCICommon common, List<HCIMessage> globalmsg, String dateBegin, String dateEnd) {
		this.journey = journey;
		this.common = common;
		// Messages
		messages = new ArrayList<>();
		HciUtils.addHciMessages(messages, globalmsg, common, true, null);
		HciUtils.addHciMessages( messages, journey.getMsgL(), common, false, null) ;
		// Built once here; isAttached depends on this being non-null.
		route = new JourneyBookingFactory().createRoute(common, journey);
		
		// summarize service days in valdity 
		
		this.validity =  new ResultList<RouteKey>();
		if(journey.getSDaysL().size()>0)
		for(int i=0;i<journey.getSDaysL().size();i++)
		{
			HCIServiceDays validDays = journey.getSDaysL().get(i);
			// Both ends are stop-list positions, -1 when the location index is null or not on this
			// journey.
			int start=stopIndexByLocX(validDays.getFLocX());
			int end = stopIndexByLocX(validDays.getTLocX());
			IndexRange range=null;
			// A period spanning first to last stop keeps a null range: with 5 stops, start 0 and
			// end 4 gives null, while 1 and 4 gives IndexRange(1,4).
			if(!(start==0 && end==getNumberOfStops()-1))
			{
				// no explct range unless not hole journey
				range = new IndexRange(start, end, null);
			}
			validity.entries.add( new ResultEntry<RouteKey>( HciUtils.createDaysInfo(validDays, dateBegin, dateEnd), range));
		}

		// summarize single product for range in journey

		List<HCIJourneyStop> stops = journey.getStopL();
		
		
		productNames = new ResultList<String>();
		productNumbers = new ResultList<String>();
		// npr is the product of the range being built, starting from the journey-level product;
		// start is where that range began.
		int idx, npr = journey.getProdX();
		int start = 0;
		// Example with four stops, journey prodX 0 and stop 2 having dProdX 1: idx 2 emits range
		// 0..2 for product 0 and switches to 1, then idx 3 emits 2..3 for product 1, so
		// neighbouring ranges share their boundary stop.
		for(idx=0; idx<stops.size(); idx++) {
			HCIJourneyStop stop = stops.get(idx);
			// && binds tighter than ||, so this fires when a stop departs with a different
			// product, or at the last stop to close the open range.
			if(stop.getDProdX()!=null && stop.getDProdX() != npr || idx==stops.size()-1) {
				IndexRange range = new IndexRange(start,idx,null);
				productNames.entries.add(new ResultEntry<String>(common.getProdL().get(npr).getName(), range));	
				productNumbers.entries.add(new ResultEntry<String>(common.getProdL().get(npr).getNumber(), range));
				// At the last stop the range is closed without switching, so a different dProdX
				// there starts no new entry.
				if(idx != stops.size()-1)
					npr = stop.getDProdX();
				start = idx;
			}
		}
		// if no stops without product
		if(stops.size()==0)
		{
			productNames.add(common.getProdL().get(npr).getName());
			productNumbers.add(common.getProdL().get(npr).getNumber());
		}
		directionText = new ResultList<String>();
		directionText.add( journey.getDirTxt());

		// attributes
		
		attributes =  new ResultList<Attribute>();
		for(int i=0;i<journey.getRemL().size();i++)
		{
			HCIJourneyRemark l = journey.getRemL().get(i);
			HCIRemark k = HciUtils.getOrThrow(common.getRemL(), l.getRemX());
			if(k.getType()==HCIRemarkType.A || (ConfigBase.instance.getBoolean("INFOTEXTS_FOR_TRAINS", false) && k.getType()==HCIRemarkType.I)) {
				int from = stopIndexByIdx(l.getFIdx());
				int end = stopIndexByIdx(l.getTIdx());
				IndexRange r;
				// An end that can't be resolved, or a span over every stop, gives a null range
				// covering the whole journey.
				if(from==-1 || end==-1 || ((from==0) && ( end == getNumberOfStops()-1)))
					r=null;
				else
					{
					// A single-stop span is stored with end -1, e.g. from 3 to 3 becomes
					// IndexRange(3,-1).
					if(from==end)end=-1;
						r =  new IndexRange(from, end, null);
					}
				attributes.entries.add(new ResultEntry<Attribute>(new RemarkAttribute(k.getCode(),k.getTxtN(),k.getPrio()), r));
			}
		}
		// all stops are converted right away
		this.stops = new ArrayList<MessageHolder>();
		// Needs journey and common already assigned, since getStop reads them. getStop builds a
		// fresh StopInfo on each call, while getStops returns these instances.
		for(int i=0;i<getNumberOfStops();i++) this.stops.add(getStop(i));
	}

	/**
	 * Realtime applies only when a realtime last-passed stop exists and procRT is non-negative;
	 * getProgressPercent and getLastPassedStopIndex switch their source on this.
	 */
	public final boolean hasRealtime() {
		return journey.getLPassStRT()!=null && journey.getProcRT()>=0; 
	}

	@Override
	public int getProgressPercent() {
		return hasRealtime() ? journey.getProcRT() : journey.getProc();
	}

 /**
  * find the stop at the given location index
  * @param fLocX
  * @return index in stops list  or -1 if not found
  */
	public final int stopIndexByLocX(Integer fLocX) {
		// Linear scan returning the first stop whose locX matches; used for the service-day
		// bounds.
		if(fLocX == null) return -1;
		for(int i=0;i<journey.getStopL().size();i++)
			if(fLocX.equals(journey.getStopL().get(i).getLocX())) return i;
		return -1;
	}

	@Override
	public int getNumberOfStops() {
		return journey.getStopL().size();
	}

	@Override
	public IndexedList<String> getProductNames() {
		return productNumbers;
	}

	/**
	 * Calls listener.onFinish straight away on the caller's thread without using httprequest, so
	 * listener must be non-null.
	 */
	@Override
	public void attach(HttpRequest httprequest, ProgressListener listener) {
		// items are already set in the constructor
		listener.onFinish();
	}

	/**
	 * Position 0 is checked first, so a journey with one stop yields a departure stop rather than
	 * an arrival stop.
	 */
	@Override
	public Stopover getStop(int index) {
		if(index==0)
			return StopInfo.departureFromStop(common,journey.getStopL().get(index),journey.getApproxDelay());
		if(index==getNumberOfStops()-1)
			return StopInfo.arrivalFromStop(common,journey.getStopL().get(index),journey.getApproxDelay());
		
		return StopInfo.intermediateFromStop(common, journey.getStopL().get(index), journey.getApproxDelay());
	}

	/**
	 * Matches the stops' own idx values rather than locations, returning -1 for null or no match;
	 * used for remark spans.
	 */
	public final int stopIndexByIdx(Integer idx)
	{
		if(idx == null) return -1;
		for(int i=0; i< journey.getStopL().size();i++)
			if(idx.equals(journey.getStopL().get(i).getIdx())) return i;
		return -1;
	}

	@Override
	public List<? extends MessageHolder> getItems2() {
		return stops;
	}

	@Override
	public boolean isAttached() {
		return route!=null;
	}

	@Override
	public IndexedList<String> getOperators() {
		return productNames;
	}

	@Override
	public IndexedList<RouteKey> getSections() {
		return validity;
	}

	@Override
	public IndexedList<String> getLineNames() {
		return directionText;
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
	public TalnolorDateTime getDate() {
		return HciUtils.parseHciDate(journey.getDate());
	}

	/**
	 * Returns the stop's own idx value, which stopIndexByIdx maps to a list position; -1 when
	 * there is no such stop or it has no idx.
	 */
	@Override
	public int getLastPassedStopIndex() {
		HCIJourneyStop st = hasRealtime() ? journey.getLPassStRT() : journey.getLPassSt();
		return st!=null && st.getIdx()!=null ? st.getIdx(): -1;
	}

	/**
	 * Setting null here makes isAttached report false.
	 */
	@Override
	public void setRoute(Route route) {
		this.route = route;
	}

	@Override
	public Route getRoute() {
		return route;
	}

	@Override
	public boolean isPartial() {
		return false;
	}


}
