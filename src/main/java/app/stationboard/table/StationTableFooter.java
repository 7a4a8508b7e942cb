/*
 * Backs the board's footer row with observable state: each flag is LiveData that the bound layout
 * reads. The later and download taps go to the listeners given at construction and are dropped
 * when a listener is null. The legend text and its visibility flag are derived from two inputs,
 * showDay and the hasDayOfSearch flag, and are recomputed whenever either changes through setFlag
 * or setDayAndRealtime.
 */
package app.stationboard.table;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import de.talnolor.android.R;

/**
 * The last row of the board: the "later" button with its label, the offline download and
 * update buttons, the board's messages and the legend. The flags are live data the row binds.
 */
public class StationTableFooter extends StationTableItem {
    public final Context context;
    public final View.OnClickListener onClickListener;
    public final View.OnClickListener downloadClickListener;
    public final MutableLiveData<String> label = new MutableLiveData<>();
    /** The text of the later button: the label. */
    public final LiveData<String> footerText = label;
    public final MutableLiveData<Boolean> hasDayOfSearch = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> hasRealtime = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> isError = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(Boolean.FALSE);
    /**
     * isEmpty starts true while the other flags start false, so the row reads as empty until a
     * caller posts otherwise.
     */
    public final MutableLiveData<Boolean> isEmpty = new MutableLiveData<>(Boolean.TRUE);
    public final MutableLiveData<Boolean> hasRealtimeData = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> hasFooterText = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<CharSequence> footerTextLiveData = new MutableLiveData<>();
    public final MutableLiveData<StationBoardFooterData> sourceLiveData = new MutableLiveData<>();
    public final MessageClickListener searchHelper;
    public boolean showDay;

    public StationTableFooter(Context context, View.OnClickListener laterClickListener, View.OnClickListener downloadClickListener) {
        this.context = context;
        this.onClickListener = laterClickListener;
        this.downloadClickListener = downloadClickListener;
        this.searchHelper = new MessageClickListener(context);
    }

    /**
     * Flags are set with postValue, which works from any thread but reaches getValue only later.
     * The hasDayOfSearch case therefore hands the new value straight to updateLegend instead of
     * reading it back.
     */
    public void setFlag(MutableLiveData<Boolean> flag, boolean value) {
        flag.postValue(value);
        if (flag == hasDayOfSearch) {
            updateLegend(value);
        }
    }

    /** The legend explains the day mark when journeys of other days are shown. */
    public void setDayAndRealtime(boolean showDay, boolean showRealtime) {
        this.showDay = showDay;
        // Here the flag is read back with getValue, which reflects only values already delivered;
        // a null flag counts as false.
        updateLegend(Boolean.TRUE.equals(hasDayOfSearch.getValue()));
    }

    public void updateLegend(boolean dayOfSearch) {
        // Example: showDay true and dayOfSearch false give a null text and hasFooterText false.
        // Only when both are true does the row show the day-of-search note.
        boolean show = showDay && dayOfSearch;
        footerTextLiveData.postValue(show ? context.getString(R.string.haf_note_symbol_day_of_search) : null);
        hasFooterText.postValue(show);
    }

    public void onLaterClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void onDownloadClick(View view) {
        if (downloadClickListener != null) {
            downloadClickListener.onClick(view);
        }
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_overview_footer;
    }
}
