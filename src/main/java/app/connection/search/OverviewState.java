package app.connection.search;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.connection.ConnectionRequest;
import app.kids.overview.OverviewViewModel;
import app.push.subscription.ConnectionList;
import app.push.subscription.Resource;

import de.talnolor.common.R;

/**
 * The state of the simple trip overview: the texts of the request (from, to, when: now without a
 * time) and the view model of the trips found.
 */
public class OverviewState {
    /** The request as the overview shows it. */
    public static class RequestModel {
        public final MutableLiveData<CharSequence> startText = new MutableLiveData<>();
        public final MutableLiveData<CharSequence> targetText = new MutableLiveData<>();
        public final MutableLiveData<CharSequence> dateText = new MutableLiveData<>();

        public void update(Context context, ConnectionRequest request) {
            startText.postValue(request != null && request.start != null ? request.start.getName() : null);
            targetText.postValue(request != null && request.target != null ? request.target.getName() : null);
            dateText.postValue(request != null && request.requestTime != null
                    ? request.requestTime.formatDate() + " " + request.requestTime.formatTime() : context.getString(R.string.haf_date_now));
        }
    }

    public final RequestModel requestModel = new RequestModel();
    public final OverviewViewModel overviewViewModel = new OverviewViewModel();
    public final MutableLiveData<Resource<ConnectionList>> result = new MutableLiveData<>();

    public OverviewState() {
        overviewViewModel.observe(result);
    }

    public RequestModel getRequestModel() {
        return requestModel;
    }

    public OverviewViewModel getOverviewViewModel() {
        return overviewViewModel;
    }
}
