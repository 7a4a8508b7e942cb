package app.news.channel;

import app.callback2.ProgressListener;
import app.common.ViewUtilsKt;
import app.events.request.RequestError;
import app.rss.storage.Fetcher;

/**
 * Receives the result of a fetch.
 * <p>
 * It shows the message as a toast, ends the loading state and informs the optional callback.
 */
public class SubscribeResultListener implements Fetcher.FetchListener {
    public final LoadingViewModel model;
    public final ProgressListener callback;

    public SubscribeResultListener(LoadingViewModel model, ProgressListener callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void showResult(CharSequence message, String rssUrl) {
        NewsActions news = NewsActions.getInstance();
        // A null message skips the toast, but loading is still cleared and the callback still
        // runs.
        if (message != null) {
            ViewUtilsKt.showToastOnUiThread(news.app.getContext(), message, 0);
        }
        model.setLoading(false);
        if (callback != null) {
            // The message, which may be null, goes to the callback as the third RequestError
            // argument.
            callback.onSuccess(new RequestError(null, null, message));
        }
    }
}
