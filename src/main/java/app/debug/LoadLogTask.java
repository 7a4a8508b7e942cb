package app.debug;

import java.nio.charset.StandardCharsets;

import app.requestlog.RequestLogEntry;

/**
 * Puts the request body and the response body, read as UTF-8 text, of a logged request into the
 * view model. Runs off the main thread.
 */
public class LoadLogTask implements Runnable {

    public final LogDetailsViewModel viewModel;
    public final RequestLogEntry entry;

    public LoadLogTask(LogDetailsViewModel viewModel, RequestLogEntry entry) {
        this.viewModel = viewModel;
        this.entry = entry;
    }

    @Override
    public void run() {
        viewModel.requestBody.postValue(entry.requestBody);
        byte[] responseBody = entry.responseBody;
        viewModel.responseText.postValue(responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : null);
    }
}
