/*
 * Keeps the logged entry next to one LiveData per shown part (address, title, status, headers,
 * bodies, image), so each part can be posted on its own; LoadLogTask, for one, posts the two
 * bodies with postValue from its background thread. formatHeaders builds the text for a header
 * field.
 */
package app.debug;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Map;

import app.requestlog.RequestLogEntry;

/**
 * The parts of one logged request shown on the log details pages.
 */
public class LogDetailsViewModel extends ViewModel {

    public RequestLogEntry entry;
    public final MutableLiveData<CharSequence> url = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> title = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> status = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> requestHeaders = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> requestBody = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> responseHeaders = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> responseText = new MutableLiveData<>();
    public final MutableLiveData<Bitmap> responseImage = new MutableLiveData<>();

    /** One "name: value" line per header. */
    public String formatHeaders(Map<String, String> headers) {
        // Puts a newline before every header except the first, so {"Accept": "a", "Host": "h"}
        // gives "Accept: a\nHost: h" in the map's iteration order; an empty map gives "".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(header.getKey()).append(": ").append(header.getValue());
        }
        return text.toString();
    }
}
