package app.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;

import de.talnolor.app.WebViewActivity;

/**
 * Variant of {@link URLSpan} which opens links accepted by
 * {@link WebViewActivity#isInterAppWebViewUri} in the {@link WebViewActivity}.
 */
public final class WebLinkSpan extends URLSpan {

    /**
     * Rebuilds the span from a parcel through URLSpan's parcel constructor.
     */
    public static Parcelable.Creator<?> CREATOR = new Parcelable.Creator<Object>() {
        /**
         * Create a new instance from the given Parcel.
         */
        @Override
        public Object createFromParcel(Parcel source) {
            return new WebLinkSpan(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         */
        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    public WebLinkSpan(Parcel src) {
        super(src);
    }

    public WebLinkSpan(String url) {
        super(url);
    }

    /**
     * Performs the click action associated with this span after checking if target link is an
     * interapp uri.
     */
    @Override
    public void onClick(View widget) {
        // Interapp URIs open in WebViewActivity without animation. All other URIs use URLSpan's
        // default click handling.
        Uri uri = Uri.parse(getURL());
        if (WebViewActivity.isInterAppWebViewUri(widget.getContext(), uri)) {
            widget.getContext().startActivity(
                    new Intent(widget.getContext(), WebViewActivity.class)
                            .setData(uri)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            );
        } else {
            super.onClick(widget);
        }
    }
}
