/*
 * Reports incomplete input to a SearchTask's callback, choosing the ResolveStatus by kind;
 * SearchTask posts it to the main thread.
 */
package app.tariff.search;

import app.events.request.ResolveStatus;

public final class InputErrorNotifier implements Runnable {
    public final Object task;
    public final int kind;

    public InputErrorNotifier(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        // Kind 0 means both locations are missing, 1 only the start and 2 only the target; no
        // location is passed.
        switch (kind) {
            case 2:
                SearchTask pair2 = (SearchTask) this.task;
                pair2.callback.onIncompleteInput(pair2.request,
                        ResolveStatus.INPUT_INCOMPLETE_TARGET, null);
                break;
            case 1:
                SearchTask pair1 = (SearchTask) this.task;
                pair1.callback.onIncompleteInput(pair1.request,
                        ResolveStatus.INPUT_INCOMPLETE_START, null);
                break;
            case 0:
                SearchTask pair0 = (SearchTask) this.task;
                pair0.callback.onIncompleteInput(pair0.request,
                        ResolveStatus.INPUT_INCOMPLETE_START_TARGET, null);
                break;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }

    }
}
