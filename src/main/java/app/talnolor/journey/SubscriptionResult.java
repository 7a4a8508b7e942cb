/*
 * Reads subscription data out of an HCI response. The constructor gathers the details of every
 * SubscrDetails frame into the details list, which the id-based lookups search for event history
 * and status. getNames instead scans the frames for the first SubscrSearch frame and lists its
 * subscription ids from five result lists in a fixed order. Ids are matched as the decimal string
 * of getSubscrId against the string passed in.
 */
package app.talnolor.journey;

import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ResourceLookup;

import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_SubscrDetails;
import de.talnolor.hci.model.HCIServiceResult_SubscrSearch;
import de.talnolor.hci.model.HCISubscrDetails;
import de.talnolor.hci.model.HCISubscrEventHistory;
import de.talnolor.hci.model.HCISubscrResultCon;
import de.talnolor.hci.model.HCISubscrResultIntvl;
import de.talnolor.hci.model.HCISubscrResultJourney;
import de.talnolor.hci.model.HCISubscrResultRSS;
import de.talnolor.hci.model.HCISubscrResultStatistics;

import app.hci.util.HciUtils;

import app.net.RequestException;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SubscriptionResult implements ResourceLookup {
	public final HCIResult result;
	public List<HCISubscrDetails> details;
	/**
	 * Linear search in which the first details entry whose id text equals subscription wins; null
	 * when none matches. A null subscription throws NullPointerException from equals.
	 */
	public final HCISubscrEventHistory findEventHistory(String subscription) {
		for (int i = 0; i < details.size(); i++) {
			HCISubscrDetails d = details.get(i);
			String id = String.valueOf(d.getSubscrId());
			boolean isNotEqualsId = !subscription.equals(id);
			if (!isNotEqualsId) {
				return d.getEventHistory();
			}
		}
		return null;
	}

	public SubscriptionResult(HCIResult result) {
		this.result = result;
		details = new ArrayList<>();

		List<HCIServiceResultFrame> resultFrames = result.getSvcResL();
		for (int i = 0; i < resultFrames.size(); i++) {
			// Frames of any other result type are skipped.
			if (resultFrames.get(i).getRes() instanceof HCIServiceResult_SubscrDetails) {
				HCIServiceResult_SubscrDetails res =
						(HCIServiceResult_SubscrDetails) resultFrames.get(i).getRes();
				if (res == null) {
					throw new AssertionError("res != null");
				}

				// Frames whose details are null add nothing, so details may be shorter than the
				// frame list.
				if (res.getDetails() != null) {
					this.details.add(res.getDetails());
				}
			}
		}
	}
	@Override
	public int getCount(String subscriptionId) {
		// Always returns -1, whatever the id.
		return -1;
	}

	@Override
	public String getString2(String subscriptionId, int position) {
		HCISubscrEventHistory history = findEventHistory(subscriptionId);
		// Returns null for an unknown id, a missing event list, or a position at or past the end.
		if (history != null && history.getRtEvents() != null
				&& position < history.getRtEvents().size()) {
			return history.getRtEvents().get(position).getMsg();
		}
		return null;
	}

	@Override
	@SneakyThrows
	public Vector<String> getNames() {
		List<HCIServiceResultFrame> resultFrames = result.getSvcResL();
		// Only the first SubscrSearch frame is used; any later ones are ignored.
		for (int i = 0; i < resultFrames.size(); i++)
			if (resultFrames.get(i).getRes() instanceof HCIServiceResult_SubscrSearch) {

				// This local vector shadows the result field.
				Vector<String> result = new Vector<>();

				HCIServiceResult_SubscrSearch res = (HCIServiceResult_SubscrSearch) resultFrames.get(i).getRes();
				if (res == null) {
					throw new AssertionError("res == null");
				}

				List<HCISubscrResultIntvl> intervalList = res.getIntvlSubscrL();
				// Ids are added in the order interval, connection, journey, statistics, RSS; a
				// null list is skipped by the loop condition.
				for (int k = 0; intervalList != null && k < intervalList.size(); k++) {
					HCISubscrResultIntvl conS = intervalList.get(k);
					result.add("" + conS.getSubscrId());
				}
				List<HCISubscrResultCon> connList = res.getConSubscrL();
				for (int k = 0; connList != null && k < connList.size(); k++) {
					HCISubscrResultCon conS = connList.get(k);
					result.add("" + conS.getSubscrId());
				}

				List<HCISubscrResultJourney> journeyList = res.getJnySubscrL();
				for (int k = 0; journeyList != null && k < journeyList.size(); k++) {
					HCISubscrResultJourney conS = journeyList.get(k);
					result.add("" + conS.getSubscrId());
				}

				List<HCISubscrResultStatistics> statiList = res.getStatSubscrL();
				for (int k = 0; statiList != null && k < statiList.size(); k++) {
					HCISubscrResultStatistics conS = statiList.get(k);
					result.add("" + conS.getSubscrId());
				}

				List<HCISubscrResultRSS> rssList = res.getRssSubscrL();
				for (int k = 0; rssList != null && k < rssList.size(); k++) {
					HCISubscrResultRSS conS = rssList.get(k);
					result.add("" + conS.getSubscrId());
				}


				return result;
			}
		// Without any SubscrSearch frame, a RequestException with code -2 is thrown; @SneakyThrows
		// lets it leave without a throws clause.
		throw new RequestException(-2, "SubscriptionSearch missing");
	}

	@Override
	public TalnolorDateTime getFirstLocation(String subscriptionId, int position) {
		// Returns null when the id matches no details entry.
		HCISubscrEventHistory history = findEventHistory(subscriptionId);
		if (history != null) {
			// The received field is parsed as ISO text. getLocation parses the date field with the
			// TALNOLOR date parser instead.
			return TalnolorDateTime.parseIso(history.getRtEvents().get(position).getReceived());
		}
		return null;
	}

	@Override
	public TalnolorDateTime getLocation(String subscriptionId, int position) {
		HCISubscrEventHistory history = findEventHistory(subscriptionId);
		if (history != null) {
			// Parses the event's date field with HciUtils.parseHciDate.
			return HciUtils.parseHciDate(history.getRtEvents().get(position).getDate());
		}
		return null;
	}

	@Override
	public int getIndex(String subscriptionId) {
		int index = 0;
		// The result is the event count of the matching history, such as 3 for three events, and 0
		// when there is no match or no event list.
		HCISubscrEventHistory history = findEventHistory(subscriptionId);

		{
			index += (history != null && history.getRtEvents() != null
					? history.getRtEvents().size()
					: 0);
		}

		return index;
	}

	@Override
	public String getValue(String subscriptionId) {
		for (int i = 0; i < details.size(); i++) {
			HCISubscrDetails d = details.get(i);
			boolean isNotSameId =
					!subscriptionId.equals(String.valueOf(d.getSubscrId()));
			if (!isNotSameId) {
				// Returns the status text of the first details entry with a matching id, or null
				// when none matches.
				return d.getStatus().toString();
			}
		}
		return null;
	}
}
