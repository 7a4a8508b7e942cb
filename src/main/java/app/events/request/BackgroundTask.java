/*
 * Base for work started through run(). Each lifecycle hook is wrapped in a notifier Runnable and
 * passed to AppUtils.runOnMainThreadAndWait, in the order onStarted, then onSuccess or onError,
 * then onCancelled, then onFinished. Subclasses override only the hooks they need.
 */
package app.events.request;

import app.common.AppUtils;

public abstract class BackgroundTask<T> extends BaseTask {
    public abstract T doInBackground() throws Exception;

    public void onCancelled() {
    }

    public void onError(Exception exc) {
    }

    public void onFinished() {
    }

    public void onStarted() {
    }

    public void onSuccess(T t) {
    }

    @Override
    public final void run() {
        AppUtils.runOnMainThreadAndWait(new StartNotifier(this));
        if (!this.cancelled) {
            try {
                T doInBackground = doInBackground();
                if (!this.cancelled) {
                    AppUtils.runOnMainThreadAndWait(new ResultNotifier(this, doInBackground));
                }
            } catch (Exception e) {
                if (!this.cancelled) {
                    AppUtils.runOnMainThreadAndWait(new ErrorNotifier(this, e));
                }
            }
            // A task already cancelled when run starts skips this whole block, so it gets only
            // onStarted and onFinished. A task cancelled during doInBackground gets onCancelled
            // instead of its result or error.
            if (this.cancelled) {
                AppUtils.runOnMainThreadAndWait(new CancelNotifier(this));
            }
        }
        AppUtils.runOnMainThreadAndWait(new FinishNotifier(this));
    }
}
