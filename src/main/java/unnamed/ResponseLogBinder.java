/*
 * Applies each value observed from a LiveData to a TextView of a ResponsePageFragment. Kind 0
 * writes the response body view and kind 1 the response headers view, each only if the lookup
 * found the view. Any other kind throws a NullPointerException through throw null.
 */
package unnamed;

import android.widget.TextView;

import app.debug.ResponsePageFragment;

import de.talnolor.android.R;

import androidx.lifecycle.Observer;

public final class ResponseLogBinder<T> implements Observer {

    public final int kind;
    public final Object owner;

    /**
     * The owner must be a ResponsePageFragment, and any value observed must be a CharSequence or
     * null.
     */
    public ResponseLogBinder(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(final Object o) {
        final int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            final CharSequence text = (CharSequence)o;
            final TextView text_log_response_headers = (TextView) ((ResponsePageFragment) this.owner).findCachedView(R.id.text_log_response_headers);
            if (text_log_response_headers != null) {
                text_log_response_headers.setText(text);
            }
        }
        else {
            final CharSequence text = (CharSequence)o;
            final TextView text_log_response = (TextView) ((ResponsePageFragment) this.owner).findCachedView(R.id.text_log_response);
            if (text_log_response != null) {
                text_log_response.setText(text);
            }
        }
    }
}
