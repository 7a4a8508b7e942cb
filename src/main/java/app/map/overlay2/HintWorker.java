/*
 * Runs queued HintTasks while their text is on screen. process shows the task's text through the
 * MapNotification listener, runs the task's action on a separate thread, waits for it to finish,
 * and keeps the hint visible for at least one second. The constructor passes the queue, the
 * listener and a placeholder task (empty text, no-op action) to MapHintConsumer.
 */
package app.map.overlay2;

import android.content.Context;

import app.map.hint.MapNotification;
import app.net.http.HttpRequester;

import de.talnolor.data.TalnolorDataTypes;

import java.util.concurrent.BlockingQueue;

/**
 * Führt HintTasks aus und zeigt währenddessen deren Text an
 */
public class HintWorker extends MapHintConsumer {
    public Context appContext;


    public HintWorker(Context context, TalnolorDataTypes.MapHintType type, BlockingQueue<HintTask> queue, MapNotification listener) {
        super(queue, new HintTask(type, "", new Runnable() {
            @Override
            public void run() {
            }
        }), listener);
        appContext = context.getApplicationContext();
    }

    @Override
    public void process(MapHintKey keyT) {
        HintTask task = (HintTask) keyT;
        long startTime = System.currentTimeMillis();
        // An action that is already a Thread is started as it is. Any other Runnable is wrapped in
        // a new Thread, so it can be joined below.
        Thread thread = task.action instanceof Thread ? (Thread) task.action : new Thread(task.action);
        if (thread.isInterrupted()) {
            return;
        }


        listener.showAsync(task.text);
        HttpRequester request = new HttpRequester(appContext);

        try {
            if (request.isCancelled()) return;

            thread.start();
            thread.join();

            // the hint stays visible for at least one second
            long duration = System.currentTimeMillis() - startTime;
            // Example: if the action took 300 ms, the worker sleeps another 700 ms.
            if (duration < 1000) Thread.sleep(1000 - duration);

        } catch (InterruptedException e) {
            // The action thread is interrupted and the request is cancelled. The current thread's
            // interrupt flag is set again, because catching InterruptedException clears it.
            thread.interrupt();
            request.cancel();
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            request.cancel();
        }

        // This is reached after success, interruption or failure, but not after the early returns
        // above.
        listener.hide();
    }
}
