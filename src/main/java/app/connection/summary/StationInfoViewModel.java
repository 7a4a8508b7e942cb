/*
 * Keeps the state of a station info screen as an AndroidX ViewModel, so it survives configuration
 * changes. The profile and context holder are fixed at construction, and selectedItem starts as
 * the given request but can be replaced. The item and flag events and the title and subtitle
 * LiveData fields carry updates to observers.
 */
package app.connection.summary;

import app.main.util.live.SingleLiveEvent;
import app.connection.ConnectionRequest;
import app.storage.profile.Profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StationInfoViewModel extends ViewModel {
    public final Profile profile;
    public final ContextHolder contextHolder;

    public SingleLiveEvent<ConnectionRequest> itemEvent = new SingleLiveEvent<>();
    public MutableLiveData<CharSequence> titleData;
    public MutableLiveData<CharSequence> subtitleData;
    public SingleLiveEvent<Boolean> flagEvent = new SingleLiveEvent<>();

    public ConnectionRequest selectedItem;

    public StationInfoViewModel(Profile profile, ContextHolder contextHolder,
            ConnectionRequest Selected)
    {
        this.profile = profile;
        this.contextHolder = contextHolder;
        this.selectedItem = Selected;
    }
}
