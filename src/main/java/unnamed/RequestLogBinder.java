/*
 * Applies each value observed from a LiveData to one TextView of a RequestPageFragment, with kind
 * choosing the view. Kind 0 fills the headers view and also shows or hides it and its label. Kind
 * 1 fills the body view, 2 the URL, 3 the HTTP method and 4 the time. Any other kind throws when a
 * value arrives.
 */
package unnamed;

import android.widget.TextView;

import app.common.ViewUtilsKt;
import app.debug.RequestPageFragment;

import de.talnolor.android.R;

import androidx.lifecycle.Observer;

public final class RequestLogBinder<T> implements Observer {

    public final int kind;
    public final Object owner;

    /**
     * The owner must be a RequestPageFragment, or the cast in onChanged throws a
     * ClassCastException; the value passed to onChanged must be a CharSequence or null.
     */
    public RequestLogBinder(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(final Object o) {
        final int kind = this.kind;
        // Only the headers branch uses this, and it stays true unless the text is empty or null.
        boolean hasHeaders = true;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind != 4) {
                            // Any kind outside 0..4 ends here, and throw null raises a
                            // NullPointerException.
                            throw null;
                        }
                        final CharSequence text = (CharSequence)o;
                        final TextView text_log_request_time = (TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_time);
                        // findCachedView can return null here, and then the text is not set at
                        // all.
                        if (text_log_request_time != null) {
                            text_log_request_time.setText(text);
                        }
                        return;
                    }
                    final CharSequence text = (CharSequence)o;
                    final TextView text_log_request_httpmethod = (TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_httpmethod);
                    if (text_log_request_httpmethod != null) {
                        text_log_request_httpmethod.setText(text);
                    }
                    return;
                }
                final CharSequence text = (CharSequence)o;
                final TextView text_log_request_url = (TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_url);
                if (text_log_request_url != null) {
                    text_log_request_url.setText(text);
                }
                return;
            }
            final CharSequence text = (CharSequence)o;
            final TextView text_log_request_body = (TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_body);
            if (text_log_request_body != null) {
                text_log_request_body.setText(text);
            }
            return;
        }
        final CharSequence text = (CharSequence)o;
        // Null and zero-length text count as no headers: for example, "" makes hasHeaders false,
        // which hides both the label and the headers view.
        if (text == null || text.length() <= 0) {
            hasHeaders = false;
        }
        ViewUtilsKt.setVisible((TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_headers_label), hasHeaders);
        ViewUtilsKt.setVisible((TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_headers), hasHeaders);
        // The headers view is looked up a second time so its text can be set; this happens after
        // the visibility update and runs even when the text is empty.
        final TextView text_log_request_headers = (TextView) ((RequestPageFragment) this.owner).findCachedView(R.id.text_log_request_headers);
        if (text_log_request_headers != null) {
            text_log_request_headers.setText(text);
        }
    }
}
