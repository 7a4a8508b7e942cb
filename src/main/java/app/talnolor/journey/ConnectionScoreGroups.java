/*
 * Turns one connection group of a trip-search result into score lists, one per connection sort
 * type. The constructor picks the group by index, then buildScores walks each scoring of that
 * group, maps its type and files every referenced connection with the scoring's value. The
 * connections cache is shared by all scorings, so an index referenced under several types is
 * wrapped in one TripConnection. getGroups then exposes the filled lists.
 */
package app.talnolor.journey;

import android.util.SparseArray;

import app.display.ScoreGroupImpl;
import app.push.subscription.ScoreGroupSource;
import app.push.subscription.SortedConnections;
import app.push.subscription.TimedConnection;

import app.hci.util.HciUtils;

import de.talnolor.data.TalnolorDataTypes.ConnectionSortType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCIConnectionScore;
import de.talnolor.hci.model.HCIConnectionScoreGroup;
import de.talnolor.hci.model.HCIConnectionScoring;
import de.talnolor.hci.model.HCIServiceResult_GenericTripSearch;

import java.util.HashMap;
import java.util.Map;

public class ConnectionScoreGroups extends ScoreGroupSource {

    public Map<TalnolorDataTypes.ConnectionSortType, SortedConnections> scoresByType;
    public HCIServiceResult_GenericTripSearch search;
    public HCIConnectionScoreGroup scoreGroup;

    /**
     * Cache of TripConnection objects keyed by their index in the search result's connection list,
     * filled on first reference in buildScores.
     */
    public SparseArray<TripConnection> connections;

    public ConnectionScoreGroups(HCIServiceResult_GenericTripSearch search, int index)
    {
        connections = new SparseArray<>();
        this.search = search;
        // A missing group settings block, or an index at or past the group list size, is rejected
        // before any scores are built; with 3 groups, index 3 fails.
        if(search.getOutConGrpSettings() == null || this.search.getOutConGrpSettings().getConGrpL().size() <= index)
            throw new IllegalArgumentException("Invalid group index: " + index);
        scoreGroup = this.search.getOutConGrpSettings().getConGrpL().get(index);
        scoresByType = new HashMap<>();

        buildScores(this);

    }


    @Override
    public String getGroupId() {
        return scoreGroup.getGrpid();
    }

    @Override
    public Iterable<SortedConnections> getGroups() {
        // These are the values of a HashMap, so the returned groups follow no sort type order.
        return scoresByType.values();
    }

    public final void buildScores(ConnectionScoreGroups sgr)
    {
        for(HCIConnectionScoring scoring : sgr.scoreGroup.getConScoringL())
        {
            TalnolorDataTypes.ConnectionSortType type = HciUtils.fromScoringType(scoring.getType());

            // Two scorings that map to the same sort type are merged into one ScoreGroupImpl,
            // because the existing entry is looked up before a new one is made.
            ScoreGroupImpl score = (ScoreGroupImpl) scoresByType.get(type);
            if(score == null) {
                score = new ScoreGroupImpl(type);
            }

            for(HCIConnectionScore conScore :  scoring.getConScoreL())
            {
                long value = conScore.getScore();

                for(int idx : conScore.getConRefL())
                {
                    if(sgr.connections.get(idx) == null)
                        sgr.connections.put(idx, new TripConnection(sgr.search, idx));


                    TripConnection con = sgr.connections.get(idx);
                    TimedConnection timed = new TimedConnection(con, value);
                    // Entries are keyed by the connection's checksum, so a connection listed twice
                    // under one type keeps the last score.
                    score.connections.put(timed.connection.getChecksum(), timed);
                }
            }

            // Only types that received at least one connection are stored, so a scoring without
            // connection references leaves no group behind.
            if(score.connections.size() > 0)
                scoresByType.put(score.sortType, score);

        }

    }
}
