/*
 * Gesture detector that runs normal gesture dispatch and then settles a sheet when a touch
 * sequence ends. The callback must be a MapSheetGestureListener, because cancel and up events cast
 * it to that type. On cancel, a drag in progress is settled with true. On release, dragging is
 * cleared, and if no fling happened the sheet is settled according to whether it was scrolled up
 * by more than half its height.
 */
package app.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.map.animation.MapSheetGestureListener;

public class GestureDetectorWrapper extends GestureDetector {
	public final GestureCallback callback;

	public interface GestureCallback extends OnGestureListener {
	}

	public static class SimpleGestureCallback extends SimpleOnGestureListener implements GestureCallback {
	}

	public GestureDetectorWrapper(Context context, GestureCallback callback) {
		super(context, callback);
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = super.onTouchEvent(event);

		if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			final MapSheetGestureListener callbackInternal = (MapSheetGestureListener) callback;
			if (callbackInternal.dragging)
				callbackInternal.settleSheet(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			final MapSheetGestureListener callbackInternal = (MapSheetGestureListener) callback;
			callbackInternal.dragging = false;

			// Example: with a sheet height of 400, a total scroll of -250 gives 250 > 200, so
			// settleSheet receives true.
			if (!callbackInternal.mFlinged)
				callbackInternal.settleSheet(-callbackInternal.mTotalScrollY > callbackInternal.sheetView.getHeight() / 2);
		}

		return retVal;
	}
}
