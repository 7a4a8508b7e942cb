package app.connection.summary;

import app.common.SingleLiveEvent;
import app.connection.ConnectionRequest;
import app.station.info.StationInfoSource;

import h.p.r;
import h.p.z;

public class StationInfoViewModel extends z {
    public final StationInfoSource stationInfo;
    public final ContextHolder contextHolder;

    public SingleLiveEvent<ConnectionRequest> itemEvent = new SingleLiveEvent<>();
    /**
     * Unlike the two events, titleData and subtitleData start null and must be assigned before
     * anything observes them.
     */
    public r<CharSequence> titleData;
    public r<CharSequence> subtitleData;
    public SingleLiveEvent<Boolean> flagEvent = new SingleLiveEvent<>();

    /**
     * Mutable. It starts as the request passed to the constructor.
     */
    public ConnectionRequest selectedItem;

    public StationInfoViewModel(StationInfoSource stationInfo, ContextHolder contextHolder,
            ConnectionRequest Selected)
    {
        this.stationInfo = stationInfo;
        this.contextHolder = contextHolder;
        this.selectedItem = Selected;
    }
}
