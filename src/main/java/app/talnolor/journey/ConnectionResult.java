/*
 * Builds a list of connections from an HCI result. Each service-result frame adds trip-search
 * connections or one reconstructed connection to the inherited list, merges score groups by group
 * ID and collects global messages. The list is then sorted by time. Recorded trip-search results
 * supply scroll contexts: forward comes from the last one, backward from the first. Any
 * reconstruction switches off searching and scrolling. addConnection keeps master connections in
 * place and points score-group entries at updated connections.
 */
package app.talnolor.journey;

import app.connection.ConnectionRequest;
import app.display.ConnectionList;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.push.subscription.Collector;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemContainer;
import app.push.subscription.MessageHolder;
import app.push.subscription.ScoreGroupSource;
import app.push.subscription.SortedConnections;
import app.push.subscription.TimedConnection;
import app.push.subscription.VehicleInfo;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIConnectionScoreGroup;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.hci.model.HCISOTContext;
import de.talnolor.hci.model.HCIServiceError;
import de.talnolor.hci.model.HCIServiceResult;
import de.talnolor.hci.model.HCIServiceResultFrame;
import de.talnolor.hci.model.HCIServiceResult_GenericTripSearch;
import de.talnolor.hci.model.HCIServiceResult_Reconstruction;
import de.talnolor.hci.model.HCIServiceResult_SearchOnTrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConnectionResult extends ConnectionList implements ItemContainer, Collector {
	public HCIResult result;
	public boolean hasReconstruction;
	/**
	 * Trip-search results in arrival order. Only calls with fromBegin set add to this list.
	 */
	public List<HCIServiceResult_GenericTripSearch> tripSearchResults;
	public List<ConnectionScoreGroups> connectionGroups;
	/**
	 * Error of the last frame parsed.
	 */
	public HCIServiceError serviceError = HCIServiceError.OK;

	public ConnectionResult(ConnectionRequest req, HCIResult res) {
		super(req);
		loading = false;
		this.result = res;
		hasReconstruction = false;
		tripSearchResults = new LinkedList<>();
		connectionGroups = new ArrayList<>();
		// The first parse fills the inherited connection list and builds score groups.
		parseResult(this.result, true, true, connections);
	}

	/**
	 * Returns true when at least one frame was a trip search or a reconstruction. Frames of other
	 * types are ignored.
	 */
	public final boolean parseResult(HCIResult res, boolean fromBegin, boolean createScoreGroups,
			List<Connection> connections) {
		boolean ok = false;
		if (res != null) {
			if (res.getSvcResL().size() > 0) {
				ok = false;
				for (HCIServiceResultFrame svcres : res.getSvcResL()) {
					// The error is taken before the type check, so any frame type overwrites it
					// and the last frame's error remains.
					this.serviceError = svcres.getErr();
					if (svcres.getRes() instanceof HCIServiceResult_GenericTripSearch) {
						HCIServiceResult_GenericTripSearch tripSearchResult = (HCIServiceResult_GenericTripSearch) svcres
								.getRes();
						HCISOTContext sotCtxt = tripSearchResult.getSotCtxt();
						if (sotCtxt != null) {
							// The calculation date is turned into days since 1980 and joined with
							// the calculation time. Later frames overwrite earlier values.
							dateTime = TalnolorDateTime.ofHourMinute(HciUtils.parseHciDate(sotCtxt.getCalcDate()).daysSince1980(), HciUtils.parseHciTime(sotCtxt.getCalcTime()));
						}
						if (createScoreGroups && tripSearchResult.getOutConGrpSettings() != null) {
							// create score groups
							List<HCIConnectionScoreGroup> grps = tripSearchResult.getOutConGrpSettings().getConGrpL();
							// Each group index gives a ConnectionScoreGroups. If a group with the
							// same ID already exists, the new scores are merged into it through
							// buildScores; otherwise it is appended. For example, two frames that
							// both carry group "A" leave one entry.
							for (int i = 0; i < grps.size(); i++) {
								ConnectionScoreGroups csg = new ConnectionScoreGroups(tripSearchResult, i);
								String groupId = csg.getGroupId();
								ConnectionScoreGroups current = null;
								for (ConnectionScoreGroups g : connectionGroups) {
									if (g.getGroupId().equals(groupId)) {
										current = g;
										break;
									}
								}
								if (current == null) {
									connectionGroups.add(csg);
								} else {
									current.buildScores(csg);
								}
							}
						}
						if (fromBegin) {
							tripSearchResults.add(tripSearchResult);
						}

						for (int i = 0; i < tripSearchResult.getOutConL().size(); i++) {
							TripConnection conn = new TripConnection(tripSearchResult, i);
							// A connection not yet in the list is appended. An existing equal one
							// is kept, unless the new one has the ID "MASTERCON-0", which replaces
							// it at the same index so the order stays the same.
							int idx = HciUtils.indexOfConnection(connections, conn);
							if (idx == -1) {
								connections.add(conn);
							} else {
								if ("MASTERCON-0".equals(conn.getId())) {
									connections.remove(idx);
									connections.add(idx, conn);
								}
							}
						}
						HCICommon c = tripSearchResult.getCommon();
						HciUtils.addHciMessages(this.messages, tripSearchResult.getOutGlobMsgL(), c, true, null);
						HciUtils.addHciMessages(this.messages, tripSearchResult.getRetGlobMsgL(), c, true, null);
					} else if (svcres.getRes() instanceof HCIServiceResult_Reconstruction) {
						hasReconstruction = true;
						HCIServiceResult_Reconstruction rec = (HCIServiceResult_Reconstruction) svcres.getRes();
						HCISOTContext sotCtxt = rec.getSotCtxt();
						if (sotCtxt != null) {
							dateTime = TalnolorDateTime.ofHourMinute(HciUtils.parseHciDate(sotCtxt.getCalcDate()).daysSince1980(), HciUtils.parseHciTime(sotCtxt.getCalcTime()));
						}
						// A reconstruction is appended without a duplicate check.
						connections.add(new TripConnection(rec));
					} else {
						continue;
					}
					ok = true;
				}
			}
			// The sort runs whenever res is non-null, even if it has no frames.
			Collections.sort(this.connections, sortComparator(TalnolorDataTypes.ConnectionSortType.TIME_AUTO));
		}
		return ok;
	}

	public String getScrollContext(boolean forward) {
		// With no recorded trip search there is no context in either direction.
		if (tripSearchResults.size() == 0)
			return null;
		if (forward)
			return tripSearchResults.get(tripSearchResults.size() - 1).getOutCtxScrF();
		else
			return tripSearchResults.get(0).getOutCtxScrB();
	}

	@Override
	public String getFirstContext() {
		return getScrollContext(false);
	}

	@Override
	public String getLastContext() {
		return getScrollContext(true);
	}

	/** A reconstructed connection has no day to search in. */
	@Override
	public boolean canSearchFirst() {
		return !hasReconstruction;
	}

	@Override
	public boolean canSearchLast() {
		return !hasReconstruction;
	}

	@Override
	public boolean canScrollForward() {
		return getScrollContext(true) != null && !hasReconstruction;
	}

	@Override
	public boolean canScrollBackward() {
		return getScrollContext(false) != null && !hasReconstruction;
	}

	/** Whether later connections can be loaded after these, as the overview and groups ask it. */
	@Override
	public boolean isEmpty() {
		return canScrollForward();
	}

	/** Whether earlier connections can be loaded before these, as the overview and groups ask it. */
	@Override
	public boolean isSorted() {
		return canScrollBackward();
	}

	@Override
	public VehicleInfo getSearchOnTripInfo() {
		HCICommon c = null;
		HCISOTContext sotCtxt = null;
		// Only the first frame is checked. If it is not a search-on-trip result, toSotInfo
		// receives a null common and a null context.
		HCIServiceResult res = result.getSvcResL().get(0).getRes();
		if (res instanceof HCIServiceResult_SearchOnTrip) {
			HCIServiceResult_SearchOnTrip sotres = (HCIServiceResult_SearchOnTrip) res;
			c = sotres.getCommon();
			sotCtxt = sotres.getSotCtxt();
		}
		return HciUtils.toSotInfo(c, sotCtxt);
	}

	@Override
	public Iterable<ScoreGroupSource> getItems() {
		// A copy is returned, so callers cannot change the group list.
		return connectionGroups != null ? new ArrayList<>(connectionGroups) : Collections.emptyList();
	}

	@Override
	public RequestError getResultInfo() {
		return HciUtils.toErrorCode(result, serviceError);
	}

	@Override
	public List<? extends MessageHolder> getItems2() {
		return this.connections;
	}

	@Override
	public boolean addConnection(Connection connection) {
		int idx = HciUtils.indexOfConnection(connections, connection);
		// An existing equal connection with the ID "MASTERCON-0" is never replaced, and the call
		// reports no update.
		if (idx >= 0 && "MASTERCON-0".equals(connections.get(idx).getId())) {
			return false;
		}
		// The score-group entries are repointed only when the base class reports an update.
		boolean update = super.addConnection(connection);
		if (update) {
			// Score groups hold their own connection references. Entries with an equal note are
			// pointed at the new object so groups show the update. getChecksum() must not be null.
			for (ConnectionScoreGroups connGroup : connectionGroups) {
				for (SortedConnections sortedConnections : connGroup.scoresByType.values()) {
					for (TimedConnection timedConn : sortedConnections.getItems()) {
						if (timedConn.connection.getChecksum().equals(connection.getChecksum())) {
							timedConn.connection = connection;
						}
					}
				}
			}
		}
		return update;
	}

}
