package app.debug;

import androidx.annotation.Nullable;

import app.common.ThreadPool;
import app.requestlog.RequestLogEntry;

import de.talnolor.app.debug.LogDetailsActivity;

import java.util.Map;

/**
 * Updates the log details view model when the log entry was updated.
 *
 * Each field of the log entry will be written to the corresponding live data update:
 * - The request and response headers will be formatted.
 */
public final class LogDetailsObserver<T> implements androidx.lifecycle.Observer {
	public final LogDetailsActivity activity;

	public LogDetailsObserver(LogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(@Nullable Object log) {
		RequestLogEntry requestLog = (RequestLogEntry) log;
		LogDetailsViewModel viewModel = LogDetailsActivity.getViewModel(activity);
		// The entry is stored even when it is null; the other live data then keep their previous
		// values.
		viewModel.entry = requestLog;
		if (requestLog != null) {
            ThreadPool.executor.execute(new LoadLogTask(viewModel, requestLog));
            byte[] responseBody = requestLog.responseBody;
            // Image decoding runs only when there is a response body; both tasks run on the pool,
            // not the calling thread.
            if (responseBody != null) {
                ThreadPool.executor.execute(new DecodeImageTask(responseBody, viewModel, requestLog));
            }
			viewModel.url.postValue(requestLog.url);
			viewModel.title.postValue(requestLog.title);
			viewModel.status.postValue(requestLog.status);

			// A null header map leaves the previously formatted headers in place.
			Map<String, String> requestHeaders = requestLog.requestHeaders;
			if (requestHeaders != null) {
				viewModel.requestHeaders
						.postValue(viewModel.formatHeaders(requestHeaders));
			}

            Map<String, String> responseHeaders = requestLog.responseHeaders;
            if (responseHeaders != null) {
				viewModel.responseHeaders
						.postValue(viewModel.formatHeaders(responseHeaders));
			}
		}
	}
}
