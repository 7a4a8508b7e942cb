/*
 * Attaches each route holder to the shared HTTP request instance, blocks the calling thread until
 * every holder has reported back, and then tells the listener it has finished. Holders that are
 * already attached count as done at once. Callbacks raise completedCount under the lock and wake
 * the waiter once it reaches pendingCount.
 */
package app.map.overlay2;

import android.content.Context;

import androidx.annotation.Nullable;

import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.push.net.HttpRequest;
import app.push.subscription.RouteHolder;

import java.util.Vector;

public class TaskBatchRunner implements ProgressListener, Runnable {

	public Context context;
	public Vector<RouteHolder> requests;
	public ProgressListener listener;
	public int pendingCount;
	public int completedCount;
	public final Object lock;

	public TaskBatchRunner(Context context, Vector<RouteHolder> requests, ProgressListener listener) {
		this.context = context;
		this.requests = requests;
		this.listener = listener;

		lock = new Object();
	}


	/**
	 * Counts one completion and wakes the thread waiting in run when the count reaches the batch
	 * size.
	 */
	@Override
	public void onSuccess(@Nullable RequestError data) {
        synchronized (lock) {
            completedCount++;
            if (completedCount == pendingCount) {
                lock.notify();
            }
        }
	}

	@Override
	public void run() {
		// A null or empty batch reports finish at once, without waiting.
		if (requests == null || requests.size() == 0) {
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}

		// Set before any attach, so early callbacks already compare against the full batch size.
		pendingCount = requests.size();

		for (RouteHolder item : requests) {
			if (!item.isAttached()) {
				item.attach(HttpRequest.getInstance(context), this);
			}
            else {
                synchronized (lock) {
                    completedCount++;
                }
            }
		}

        // wait if there are any callbacks pending
		synchronized (lock) {
			// The loop guards against spurious wakeups; an interrupt stops the wait, and finish is
			// still reported.
			while (completedCount < pendingCount) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}

        // finish processing
        if (listener != null) {
			listener.onFinish();
		}

	}

	@Override
	public void onFinish() {
        synchronized (lock) {
            completedCount++;
            if (completedCount == pendingCount) {
                lock.notify();
            }
        }
	}

}
