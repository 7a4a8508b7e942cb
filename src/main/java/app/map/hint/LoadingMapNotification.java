/*
 * A loading hint counted by references. Each showAsync raises a pending count and posts display of
 * a fixed loading text. Each hide lowers the count, and the view is removed only once it reaches
 * zero or below. Both methods are synchronized on the instance.
 */
package app.map.hint;

import android.content.Context;
import android.view.ViewGroup;

import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes.MapHintType;
import de.talnolor.data.TalnolorDataTypes;

public class LoadingMapNotification extends MapNotification {

    public int pendingCount = 0;
    public final CharSequence loadingText;

    public LoadingMapNotification(Context context, ViewGroup container) {
        super(context, container, TalnolorDataTypes.MapHintType.LOADING_INDICATOR);
        loadingText = context.getText(R.string.haf_map_notification_loading_single);
    }

    @Override
    public synchronized void hide() {
        pendingCount--;
        if (pendingCount <= 0 && container != null) {
            mainHandler.post(new RemoveViewTask(this));
        }
    }

    @Override
    public synchronized void showAsync(final CharSequence text) {
        // Extra hide calls can leave the count negative. Resetting it to zero means one show is
        // balanced by exactly one hide.
        if (pendingCount < 0) {
            pendingCount = 0;
        }

        pendingCount++;
        // The text argument is ignored; the fixed loading string is always shown.
        mainHandler.post(() -> show(loadingText));
    }

}
