/*
 * Opens the stored response body of the current log entry in another app when the response link is
 * clicked. It reads the entry from the shared LogDetailsViewModel and asks the request log store
 * for the response file by request id. It then wraps the file in a content URI from the app's file
 * provider and starts a chooser. Without an entry or a file, the click does nothing.
 */
package app.debug;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.requestlog.RequestLogEntry;
import app.requestlog.RequestLogStore;

import de.talnolor.app.TalnolorFileProvider;

import java.io.File;
import java.util.Map;

public final class OpenFileClickListener implements View.OnClickListener {
	public final ResponsePageFragment fragment;
	public final LogDetailsViewModel viewModel;

	public OpenFileClickListener(ResponsePageFragment fragment, LogDetailsViewModel viewModel) {
		this.fragment = fragment;
		this.viewModel = viewModel;
	}

	@Override
	public final void onClick(View view) {
		Context context = fragment.requireContext();
		RequestLogEntry entry = viewModel.entry;
		if (entry != null) {
			// Requires the configured log store to be a RequestLogStore; any other store type
			// makes this cast throw.
			RequestLogStore logStore = (RequestLogStore) RequestLogStore.instance;
			File file = logStore.findResponseFile(context, entry.requestId);
			if (file != null) {
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = androidx.core.content.FileProvider.getUriForFile(context, TalnolorFileProvider.getAuthority(context), file);
				Map<String, String> responseHeaders = entry.responseHeaders;
				if (responseHeaders != null) {
					// The store derives a MIME type from the response headers so the chooser can
					// offer matching apps; without headers only the URI is set.
					intent.setDataAndType(uri, logStore.parseMimeType(responseHeaders));
				} else {
					intent.setData(uri);
				}
				// Grants the chosen app temporary read access to the content URI, which it could
				// not open otherwise.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					// When no app can handle the intent, the exception is swallowed and the click
					// has no visible effect.
					context.startActivity(Intent.createChooser(intent, "Open File"));
				} catch (ActivityNotFoundException e) {
					// no app available to open the file
				}
			}
		}
	}
}
