/*
 * Builds the display state for the selection held in the station table data's departureSettings: a
 * LiveData with the selected part, a flag derived from it that says whether a part exists, and a
 * formatted time text. The selection is read once, in the constructor, so later changes to
 * departureSettings are not reflected. Values are posted, so observers receive them on the main
 * thread after the constructor returns.
 */
package app.fenlaza.listeners;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.events.request.ConnectionRequestBase;
import app.fenlaza.StationTableData;
import app.push.subscription.Part;
import app.util.AppUtils;

import de.talnolor.common.R;

public class JourneyInfo {
    public LiveData<Boolean> hasJourney;
    public MutableLiveData<Part> journeyLiveData;
    public MutableLiveData<String> timeText;
    public Context context;

    public JourneyInfo(Context context, StationTableData journeyData) {
        this.context = context;
        journeyLiveData = new MutableLiveData<>();
        // Tracks journeyLiveData: it emits true once a non-null part is posted and false when null
        // is posted.
        hasJourney = Transformations.map(journeyLiveData, j -> j != null);
        timeText = new MutableLiveData<>();

        ConnectionRequestBase selected = journeyData.departureSettings.getValue();
        journeyLiveData.postValue(selected != null ? selected.part : null);

        String journeyTime = null;
        if (selected != null && selected.stop != null) {
            StringBuilder builder = new StringBuilder();
            String arrTime = AppUtils.formatStopTime(this.context, selected.stop.getArrivalDelay(), false);
            String depTime = AppUtils.formatStopTime(this.context, selected.stop.getDepartureTime(), false);

            // With both times the text is the arrival part, a comma, then the departure part. With
            // one time it is that part alone. With neither time it is the pass-through string.
            if (!TextUtils.isEmpty(arrTime)) {
                builder.append(this.context.getString(R.string.haf_stationtable_journey_arr_time, arrTime));
            }
            if (!TextUtils.isEmpty(depTime)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(this.context.getString(R.string.haf_stationtable_journey_dep_time,
                        depTime));
            }

            if (builder.length() == 0) {
                builder.append(this.context.getString(R.string.haf_stationtable_journey_pass_through));
            }

            journeyTime = builder.toString();
        }
        // Null when there is no selection or the selection has no stop, so observers get null
        // rather than a string.
        timeText.postValue(journeyTime);
    }
}
