/*
 * Chains two board loaders. load tries the online one; only when it throws and an offline one
 * exists is the same request loaded offline with the same requester. Whatever result or exception
 * comes last is passed on unchanged.
 */
package app.data.request.stationtable;

import app.net.http.HttpRequester;

/**
 * Online first; when the online board fails (or there is no online loader), the offline one.
 */
public class CombinedStationTableLoader extends StationTableLoader {
    public final StationTableLoader online;
    public final StationTableLoader offline;

    public CombinedStationTableLoader(StationTableLoader online, StationTableLoader offline) {
        // Context and request come from the online loader when there is one, else from the offline
        // one, so at least one must be non-null.
        super(online != null ? online.context : offline.context, online != null ? online.request : offline.request);
        this.online = online;
        this.offline = offline;
    }

    @Override
    public Result load(HttpRequester network) throws Exception {
        if (online != null) {
            try {
                return online.load(network);
            } catch (Exception e) {
                if (offline == null) {
                    throw e;
                }
            }
        }
        return offline.load(network);
    }
}
