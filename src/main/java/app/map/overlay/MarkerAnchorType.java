/*
 * Marker anchor kinds, each tied to two dimension resources that hold the anchor's x and y.
 * getAnchorX and getAnchorY read these values through readFraction.
 */
package app.map.overlay;

import android.content.Context;
import android.util.TypedValue;

import de.talnolor.android.R;

public enum MarkerAnchorType {
	START(R.dimen.haf_marker_anchor_start_x, R.dimen.haf_marker_anchor_start_y),
	DESTINATION(
			R.dimen.haf_marker_anchor_destination_x,
			R.dimen.haf_marker_anchor_destination_y
	),
	STOPOVER(
			R.dimen.haf_marker_anchor_stopover_x,
			R.dimen.haf_marker_anchor_stopover_y
	),
	CHANGE(
			R.dimen.haf_marker_anchor_change_x,
			R.dimen.haf_marker_anchor_change_y
	),
	NORMAL(
			R.dimen.haf_marker_anchor_normal_x,
			R.dimen.haf_marker_anchor_normal_y
	),
	/**
	 * Shares NORMAL's resources, so both kinds anchor at the same point.
	 */
	DEACTIVATED(
			R.dimen.haf_marker_anchor_normal_x,
			R.dimen.haf_marker_anchor_normal_y
	),
	BUBBLE(
			R.dimen.haf_marker_anchor_bubble_x,
			R.dimen.haf_marker_anchor_bubble_y
	),
	TRAFFIC(
			R.dimen.haf_marker_anchor_traffic_x,
			R.dimen.haf_marker_anchor_traffic_y
	),
	FAVORITE(
			R.dimen.haf_marker_anchor_favorite_x,
			R.dimen.haf_marker_anchor_favorite_y
	),
	LABELED(
			R.dimen.haf_marker_anchor_labeled_x,
			R.dimen.haf_marker_anchor_labeled_y
	);

	public int anchorXRes;
	public int anchorYRes;

	MarkerAnchorType(int anchorXRes, int anchorYRes) {
		this.anchorXRes = anchorXRes;
		this.anchorYRes = anchorYRes;
	}

	public float getAnchorX(Context context) {
		return readFraction(context, anchorXRes);
	}

	public float getAnchorY(Context context) {
		return readFraction(context, anchorYRes);
	}

	// values outside of 0..1 fall back to the center
	public final float readFraction(Context context, int resId) {
		TypedValue typedValue = new TypedValue();
		// With resolveRefs set to true, references are followed to the final value. getFloat then
		// reads the raw data as a float, so the resource must hold a float.
		context.getResources().getValue(resId, typedValue, true);
		float value = typedValue.getFloat();
		// Example: 0.8 is returned as is, while 1.2, -0.1 or NaN all give 0.5.
		if (0 <= value && value <= 1) {
			return value;
		} else {
			return 0.5f;
		}
	}
}
