package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.data.request.remote.RemoteDataRequest;
import app.talnolor.convert.ServerInfoHandler;

import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_ServerInfo;

import java.util.ArrayList;

/**
 * Builds the server information request (ServerInfo) from the options of what to fetch, and
 * stores the answer with {@link #parser}.
 */
public class RemoteDataRequestBuilder extends BaseRequestBuilder {

    public final ServerInfoHandler parser = new ServerInfoHandler();

    public RemoteDataRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);
    }

    /**
     * Always asks for the regions and the connection group settings; the configured property
     * keys, the event groups and the map layers only when the request asks for them.
     */
    public HCIRequest buildRequest(RemoteDataRequest request) {
        HCIServiceRequest_ServerInfo serverInfo = new HCIServiceRequest_ServerInfo();
        if (request.serverInfoKeys != null && !request.serverInfoKeys.isEmpty()) {
            serverInfo.setPropKeyL(new ArrayList<>(request.serverInfoKeys));
        }
        serverInfo.setGetConGrpSettings(Boolean.TRUE);
        serverInfo.setGetRegions(Boolean.TRUE);
        if (request.eventCategoryFilter) {
            serverInfo.setGetEventGroups(Boolean.TRUE);
        }
        if (request.serverLayers) {
            serverInfo.setGetMapLayers(Boolean.TRUE);
        }
        return wrapService(serverInfo, HCIServiceMethod.SERVER_INFO);
    }
}
