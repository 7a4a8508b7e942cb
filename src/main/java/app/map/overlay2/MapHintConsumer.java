package app.map.overlay2;

import android.util.Log;

import app.map.hint.MapNotification;

import java.util.concurrent.BlockingQueue;

/**
 * Consumes map hints from a {@link BlockingQueue} and passes each of them
 * to {@link #process(MapHintKey)} until the sentinel is taken.
 */
public abstract class MapHintConsumer<T extends MapHintKey> implements Runnable {
    public final T sentinel;
    public BlockingQueue<T> taskQueue;
    public final MapNotification listener;
    /**
     * The thread is created here but not started.
     */
    public Thread thread = new Thread(this, "MapHintThread");

    public MapHintConsumer(BlockingQueue<T> taskQueue, T sentinel, MapNotification listener) {
        this.taskQueue = taskQueue;
        this.listener = listener;
        this.sentinel = sentinel;
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (true) {
                    // take blocks until an item is available.
                    T obj = taskQueue.take();
                    // This is an identity check, so only this exact sentinel instance stops the
                    // loop, not an equal key.
                    if (obj == sentinel)
                        return;  // the sentinel stops the consumer
                    process(obj);
                }
            } catch (Exception e) {
                // The exception is logged and the outer loop resumes taking items.
                Log.e("MapHintConsumer", e.getMessage(), e);
            }
        }
    }

    public abstract void process(T obj);
}
