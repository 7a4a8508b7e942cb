/*
 * Holds pending map hints grouped by kind. Loading-indicator and notification hints go into
 * separate blocking queues keyed by MapHintType. Background tasks go, together with their message,
 * into a queue of their own. Messages are resolved from string resources when a hint is posted.
 * getHintView supplies the view for a hint type and reuses the shared hintView for background and
 * loading types once it is set.
 */
package app.livemap;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import app.map.hint.LoadingMapNotification;
import app.map.hint.MapNotification;
import app.map.overlay2.HintTask;
import app.map.overlay2.MapHintConsumer;
import app.map.overlay2.MapHintKey;

import de.talnolor.data.TalnolorDataTypes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static de.talnolor.data.TalnolorDataTypes.MapHintType.BACKGROUND_TASK;
import static de.talnolor.data.TalnolorDataTypes.MapHintType.LOADING_INDICATOR;
import static de.talnolor.data.TalnolorDataTypes.MapHintType.NOTIFICATION;

public class MapHintManager {
	public LoadingMapNotification hintView; // view that shows the map hints

    public Context context;
    public List<MapHintConsumer> hints;
    /**
     * Only LOADING_INDICATOR and NOTIFICATION are given queues here; backgroundQueues holds only
     * BACKGROUND_TASK.
     */
    public Map<TalnolorDataTypes.MapHintType, BlockingQueue<MapHintKey>> queuesByType;
    public Map<TalnolorDataTypes.MapHintType, BlockingQueue<HintTask>> backgroundQueues;

    public MapHintManager(Context context) {
        this.context = context;
        hints= new LinkedList<>();
        queuesByType = new HashMap<>();
        queuesByType.put(LOADING_INDICATOR, new LinkedBlockingQueue<MapHintKey>());
        queuesByType.put(NOTIFICATION, new LinkedBlockingQueue<MapHintKey>());

        backgroundQueues = new HashMap<>();
        backgroundQueues.put(BACKGROUND_TASK, new LinkedBlockingQueue<HintTask>());
    }

    /**
     * The queue is a LinkedBlockingQueue with no capacity bound, so put does not wait for space;
     * the catch logs any exception, such as an interrupt, at info level.
     */
    public void postBackgroundTask(@StringRes int messageResId, Runnable task) {
        // Resolved outside the try, so an unknown resource id throws to the caller instead of
        // being logged.
        String message = context.getString(messageResId);

        try {
            BlockingQueue<HintTask> queue = backgroundQueues.get(BACKGROUND_TASK);
            queue.put(new HintTask(BACKGROUND_TASK, message, task));
        }
        catch (Exception e) {
            Log.i("MapHintManager", e.getMessage(), e);
        }

    }

    public void showHint(TalnolorDataTypes.MapHintType type, @StringRes int messageResId) {
        String message = context.getString(messageResId);

        try {
            MapHintKey newLoadingHint = new MapHintKey(type, message);
            // The duplicate check uses MapHintKey equality, so showing the same type and message
            // twice while the first is still queued leaves a single entry.
            if(!queuesByType.get(type).contains(newLoadingHint)) {
                queuesByType.get(type).put(newLoadingHint);
            }
        }
        catch (Exception e) {
            // A type without a queue makes the lookup return null; the resulting exception is
            // caught here and logged.
            Log.i("MapHintManager", e.getMessage(), e);
        }
    }

    public final MapNotification getHintView(TalnolorDataTypes.MapHintType type, ViewGroup parent) {
        MapNotification view;
        // Notification hints always get a new view, while background and loading types use
        // hintView when it is not null.
        if(type != BACKGROUND_TASK && type != LOADING_INDICATOR) {
            view =new MapNotification(context, parent, type);
        }
        else if(hintView == null) {
            view =new MapNotification(context, parent, type);
        }
        else {
            view = hintView;
        }

        return view;
    }

}
