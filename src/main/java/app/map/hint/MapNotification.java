/*
 * Shows a single text hint inside a container view. The constructor inflates one TextView without
 * attaching it. show sets its text and tag and attaches it, and hide posts a RemoveViewTask.
 * showAsync posts show to the main looper, so it can be called from any thread. show itself
 * touches views directly and must run on the main thread. A null container turns show and hide
 * into no-ops.
 */
package app.map.hint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.AppUtils;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.TalnolorDataTypes.MapHintType;
import de.talnolor.data.TalnolorDataTypes;

public class MapNotification {

    /**
     * Every posted show and removal runs on the UI thread through this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ViewGroup container;
    public TextView textView;
    public Context context;
    public TalnolorDataTypes.MapHintType hintType;

    public MapNotification(Context context, ViewGroup container, TalnolorDataTypes.MapHintType hintType) {
        this.hintType = hintType;
        this.context = context;
        this.container = container;
        textView = (TextView) LayoutInflater.from(context).inflate(R.layout.haf_view_map_notification, container, false);
    }

    /**
     * Inflates a fresh, unattached view with the same layout, independent of any instance.
     */
    public static TextView createView(Context context, ViewGroup container) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.haf_view_map_notification, container, false);
    }

    public void hide() {
        if (container != null) {
            mainHandler.post(new RemoveViewTask(this));
        }
    }

    public void show(CharSequence text) {
        if (container == null) {
            return;
        }

        // background and loading hints are suppressed while the device is offline
        boolean hiddenWhenOffline = hintType == TalnolorDataTypes.MapHintType.BACKGROUND_TASK
                || hintType == TalnolorDataTypes.MapHintType.LOADING_INDICATOR;
        // Background and loading hints are skipped while offline only when MAP_OFFLINE_INDICATOR
        // is true, which is the default.
        if (hiddenWhenOffline && MainConfig.getInstance().getBoolean("MAP_OFFLINE_INDICATOR", true)) {
            if (!AppUtils.isNetworkConnected(context)) {
                return;
            }
        }

        if (textView != null) {
            textView.setText(text);
            // The tag records the hint type on the view itself.
            textView.setTag(hintType);
            attachView(container, textView);
        }
    }

    /**
     * Announces the text on every call, even when the view is already attached. A view still held
     * by another parent is detached first, because addView throws if the view already has a
     * parent.
     */
    public final void attachView(ViewGroup container, TextView view) {
        container.announceForAccessibility(view.getText());

        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    public void showAsync(final CharSequence text) {
        mainHandler.post(() -> show(text));
    }

}
