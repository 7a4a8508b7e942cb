// Stand-in for the web engine's part in a WebView's size under Robolectric (the host): Robolectric's WebView has no engine, so it never took the size its parent gives; here it takes it, as the engine makes it on a device.
package stubs.webview;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's WebView with the sizing of the view system: measured as a plain view in the space
 * its parent gives, and laid out at the frame its parent sets. Everything else is Robolectric's
 * ShadowWebView (registered for all tests and the start in robolectric.properties).
 */
@Implements(WebView.class)
public class SizedWebViewShadow extends ShadowWebView {

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(ViewReflector.class, realView).setMeasuredDimension(
                View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, realView).setFrame(left, top, right, bottom);
    }

    /** The view's own methods, which the engine calls on a device. */
    @ForType(View.class)
    interface ViewReflector {
        void setMeasuredDimension(int measuredWidth, int measuredHeight);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
