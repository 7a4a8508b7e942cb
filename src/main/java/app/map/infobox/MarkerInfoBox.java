/*
 * Builds and draws the small rounded info box shown with a live-map vehicle marker: a coloured
 * line-name signet on the left and, on the right, either a realtime delay text or a shared
 * realtime icon. updateBounds reads the vehicle from the host, chooses parts by flags, measures
 * them into signetBounds and rtTextBounds and reports whether anything changed. The size getters,
 * isEmpty and draw all read those bounds, so updateBounds must run before them; draw and
 * createBitmap call it themselves. createBitmap returns null when nothing changed and no update is
 * forced, or when the box is empty.
 */
package app.map.infobox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.common.BitmapUtils;
import app.common.StopTimeFormatter;
import app.push.subscription.Navigable;
import app.push.subscription.Stopover;
import app.push.subscription.StyleBase;

import de.talnolor.app.MainConfig;
import de.talnolor.android.R;

import app.hci.util.HciUtils;

/**
 * Class for creating and storing information to show the Marker Infobox
 */
public class MarkerInfoBox
{
	/**
	 * Static, so all instances share it; it is loaded once, on first need in updateBounds in
	 * REAL_ICON mode, and draw uses it in that mode.
	 */
	public static Bitmap rtBitmap;

	public InfoBoxHost host;

	/**
	 * Read once in the constructor, so a later config change does not affect boxes that already
	 * exist.
	 */
	public final MainConfig.DelayedTimeFormat displayMode;
	/**
	 * flags to set what infobox shall show
	 */
	public int flags;
	/**
	 * Zero means no colour; draw then uses the product signet text colour resource instead.
	 */
	public int signetTextColor = 0;
	public int signetColor = 0;
	public int rtTextColor = Color.BLACK;
	/**
	 * the offsets to correctly position the infobox depending on the hight of
	 * the signet and realtime text
	 */
	public int topOffset;
	public int bottomOffset;

	public Context context;

	public Rect signetBounds;
	public Rect rtTextBounds;

	public Paint textPaint;

	public String signetText;
	public String rtText;

	public Paint borderPaint;

	public Paint fillPaint;
	public int minHeight;
	public float cornerRadius;

	public int borderWidth;
	public final int boxPadding;
	public final int innerPadding;
	public int lineNameMinWidth;
	public int realtimeMinWidth;
	public final int markerDistance;
	public final float markerRadius;
	public final double markerDiagonal;

	// keep "last" state of marker to see if we have to rebuild the rt text
	public int lastKeyA; // arrivalTime
	/**
	 * Only lastKeyA is reset to -1 when realtime disappears, which alone forces the next valid
	 * arrival time to differ and rebuild the text.
	 */
	public int lastKeyB; // arrivalDelay
	public int lastKeyC; // delay

	/**
	 * All sizes come from dimension resources once, here; markerRadius is half the marker
	 * diameter.
	 */
	public MarkerInfoBox(InfoBoxHost host, Context context)
	{
		this.context = context;

		this.host = host;
		displayMode = MainConfig.instance2.getDelayedTimeFormat();

		signetBounds = new Rect();
		rtTextBounds = new Rect();

		borderWidth = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_border_width);
		borderPaint = new Paint();
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(ContextCompat.getColor(context, R.color.haf_livemap_signet_border));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_textsize));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		boxPadding = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_box_padding);
		innerPadding = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_box_padding_inner);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_border_radius);

		lineNameMinWidth = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_linename_minwidth);
		realtimeMinWidth = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_realtime_minwidth);

		minHeight = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_info_below_minheight);

		markerDistance = context.getResources().getDimensionPixelSize(R.dimen.haf_livemap_marker_info_distance);
		markerRadius = context.getResources().getDimensionPixelSize(R.dimen.haf_map_marker_livemap_diameter) / 2f;
		// Half-diagonal of the square around the round marker, e.g. radius 10 gives about 14.14,
		// used by getRadialOffset.
		markerDiagonal = Math.sqrt(2d) * markerRadius;
	}

	/**
	 * gets the height of the realtime part of the infobox
	 */
	public final int getRealtimeHeight()
	{
		int realtimeHeight = 0;

		if (!TextUtils.isEmpty(rtText))
		{
			// In REAL_ICON mode these bounds hold the icon size set in updateBounds, not measured
			// text.
			realtimeHeight += rtTextBounds.height();

			// the realtime bitmap doesn't need a padding around, thus not adding it in this case
			if (displayMode != MainConfig.DelayedTimeFormat.REAL_ICON)
			{
				realtimeHeight += 2 * innerPadding;
			}
		}

		return realtimeHeight;
	}

	/**
	 * gets the height of the signet part of the infobox
	 */
	public final int getSignetHeight()
	{
		int signetHeight = 0;

		if (!TextUtils.isEmpty(signetText))
		{
			signetHeight += 2 * innerPadding + signetBounds.height();
		}

		return signetHeight;
	}

	/**
	 * draw the info box
	 */
	public void draw(Canvas canvas, Point origin)
	{
		// Refreshing here lets draw be called directly on a map canvas without a prior
		// updateBounds.
		updateBounds();

		if (TextUtils.isEmpty(signetText) && TextUtils.isEmpty(rtText))
		{
			return;
		}

		int totalWidth = getTotalWidth();
		int totalHeight = getTotalHeight();
		int signetHeight = getSignetHeight();
		int realtimeHeight = getRealtimeHeight();

		topOffset = 0;
		bottomOffset = 0;
		// Centres the shorter part vertically: signet 30 and realtime 20 give 15 - 10 = 5, so the
		// realtime part moves down 5; the reverse case gives a positive bottomOffset that moves
		// the signet text down.
		int offsetCompensation = signetHeight / 2 - realtimeHeight / 2;
		if (offsetCompensation > 0)
		{
			topOffset = offsetCompensation;
		}
		else
		{
			bottomOffset = Math.abs(offsetCompensation);
		}

		// The box is centred horizontally on origin.x with its top at origin.y; the -1 keeps the
		// right and bottom edges inside a bitmap sized with the +1 from getTotalWidth and
		// getTotalHeight.
		RectF rectbid = new RectF(origin.x - totalWidth / 2f, origin.y, origin.x + totalWidth / 2f - 1, origin.y + totalHeight - 1);

		fillPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectbid, cornerRadius, cornerRadius, fillPaint);

		// Insetting by half the stroke width keeps the whole border stroke inside the white fill.
		rectbid = new RectF(rectbid.left + borderWidth / 2f, rectbid.top + borderWidth / 2f, rectbid.right - borderWidth / 2f, rectbid.bottom - borderWidth / 2f);
		canvas.drawRoundRect(rectbid, cornerRadius, cornerRadius, borderPaint);

		RectF rectSignet = new RectF();
		// When there is no signet, rectSignet stays empty, so its width of 0 puts the realtime
		// part straight after the box padding.
		if (signetText != null)
		{
			rectSignet.set(rectbid.left + borderWidth / 2f + boxPadding, rectbid.top + borderWidth / 2f + boxPadding, rectbid.left + borderWidth / 2f + boxPadding + signetBounds.width() + 2 * (innerPadding),
					rectbid.bottom - borderWidth / 2f - boxPadding);

			fillPaint.setColor(signetColor);
			canvas.drawRoundRect(rectSignet, cornerRadius, cornerRadius, fillPaint);

			int col = signetTextColor;
			if (col == 0)
			{
				col = ContextCompat.getColor(context, R.color.haf_product_signet_text);
			}
			textPaint.setColor(col);
			// textPaint centres text, so x is the signet's midpoint; the baseline sits one text
			// height below the inner padding.
			canvas.drawText(signetText, rectSignet.left + innerPadding + signetBounds.width() / 2f, rectSignet.top + innerPadding + signetBounds.height() + bottomOffset, textPaint);
		}

		if (!TextUtils.isEmpty(rtText))
		{

			if (displayMode == MainConfig.DelayedTimeFormat.REAL_ICON)
			{
				// The icon is placed at its top-left corner without innerPadding, matching
				// getRealtimeHeight, which adds no padding in this mode.
				canvas.drawBitmap(rtBitmap, rectbid.left + borderWidth / 2f + 2 * boxPadding + rectSignet.width(), rectbid.top + borderWidth / 2f + boxPadding + topOffset, null);
			}
			else
			{
				textPaint.setColor(rtTextColor);
				canvas.drawText(rtText, rectbid.left + borderWidth / 2f + 2 * boxPadding + rectSignet.width() + innerPadding + rtTextBounds.width() / 2f, rectbid.top + borderWidth / 2f + boxPadding + innerPadding
						+ rtTextBounds.height() + topOffset, textPaint);

			}


		}
	}

	/**
	 * create bitmap with infobox content and return
	 */
	public Bitmap createBitmap(boolean forceUpdate)
	{
		// updateBounds must run first so the size getters below read current bounds.
		boolean changed = updateBounds();
		if (!changed && !forceUpdate)
		{
			return null;
		}

		if (isEmpty())
		{
			return null;
		}

		int totalWidth = getTotalWidth();
		Bitmap bitmap = Bitmap.createBitmap(totalWidth, getTotalHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// The origin at top-centre makes the box drawn by draw fill the bitmap exactly.
		draw(canvas, new Point(totalWidth / 2, 0));

		return bitmap;
	}

	/**
	 * get the total height of the infobox
	 */
	public final int getTotalHeight()
	{
		int signetHeight = getSignetHeight();
		int realtimeHeight = getRealtimeHeight();

		int totalHeight = Math.max(signetHeight, realtimeHeight);

		if (totalHeight != 0)
		{
			// add size of border
			totalHeight += 2 * boxPadding + 2 * borderWidth;
		}
		// With both parts empty the height is minHeight + 1; e.g. a signet of 20 with boxPadding 2
		// and borderWidth 1 gives 20 + 4 + 2 = 26 before the minimum is applied.
		totalHeight = Math.max(totalHeight, minHeight) + 1;
		return totalHeight;
	}

	/**
	 * Calculates the offset in pixels the center of the marker needs to be
	 * translated to ensure that the text box is not covered by marker at a
	 * given rotation.
	 *
	 * @param rotation
	 *            vehicle direction in degrees
	 */
	public int getRadialOffset(float rotation)
	{
		// normalize angle to [0,360] interval
		while (rotation < 0)
		{
			// Both loops bring the angle into [0,360], e.g. -450 becomes -90 and then 270.
			rotation += 360;
		}

		while (rotation > 360)
		{
			rotation -= 360;
		}

		// calculate the projection of markerRadius and markerDiagonal
		// onto an axis perpendicular to the rotation-axis
		// (plus adding the markerDistance)
		double dist = Math.max(markerRadius, Math.sin(Math.toRadians(rotation - 90)) * markerDiagonal);
		// Rotation 180 gives sin(90°) = 1, so dist is the diagonal (about 14.14 for radius 10);
		// rotation 0 gives -1, so the radius wins; markerDistance is then added and the sum
		// truncated.
		dist += markerDistance;

		return (int) dist;
	}

	public final int getTotalWidth()
	{
		if (isEmpty())
		{
			return 0;
		}

		// The signet part and its inner padding are always counted; without a signet its bounds
		// are zero, leaving only the padding.
		int totalWidth = signetBounds.width() + 2 * innerPadding + 2 * boxPadding + 2 * borderWidth;
		if (!TextUtils.isEmpty(rtText))
		{
			totalWidth += rtTextBounds.width();

			if (!TextUtils.isEmpty(signetText))
			{
				totalWidth += boxPadding;
			}

			if (displayMode != MainConfig.DelayedTimeFormat.REAL_ICON)
			{
				totalWidth += 2 * innerPadding;
			}
		}

		// The extra pixel matches the -1 on the right edge in draw.
		return totalWidth + 1;
	}

	public final boolean updateBounds()
	{
		boolean changed = false;

		InfoBoxHost mapMarker = host;

		// Without a vehicle this returns false and keeps all earlier text, bounds and colours.
		if (mapMarker == null || mapMarker.getMapElement() == null || mapMarker.getMapElement().vehicle == null)
		{
			return changed;
		}

		Navigable now = mapMarker.getMapElement().vehicle;

		// defines which items will be shown (bit 1: line name, bit 2: realtime)
		boolean showLineName = (flags & 1) == 1;
		boolean showRealtime = (flags & 2) == 2 && now.getStart() != null;

		String lineText = null;
		if (showLineName)
		{
			lineText = now.getIcon().getText();
		}
		String oldText = rtText;
		boolean hasRealtime = false;
		if (showRealtime)
		{
			Stopover si = now.getStart();
			int arrivalTime = si.getArrivalTime();
			int arrivalDelay = si.getArrivalDelay();

			// Realtime shows only with a known arrival time and a non-negative arrival delay;
			// otherwise rtText is cleared below.
			if (arrivalTime != -1 && arrivalDelay >= 0)
			{
				hasRealtime = true;

				// Anzeige, *ob* Realtime:
				if (displayMode == MainConfig.DelayedTimeFormat.REAL_ICON)
				{
					// Any non-empty text marks the realtime part as present; its size comes from
					// rtBitmap, not from this string.
					rtText = "1";

				}

				// Anzeige Echtzeit (ja/nein) Delta oder Echtzeit
				else
				{
					arrivalTime = si.getArrivalTime();
					arrivalDelay = si.getArrivalDelay();
					int delay = si.getDelay();

					// Text and colour are rebuilt only when one of the three values changed, so
					// otherwise rtText keeps its earlier value and no change is reported.
					if (lastKeyA != arrivalTime || lastKeyB != arrivalDelay || lastKeyC != delay)
					{
						lastKeyA = arrivalTime;
						lastKeyB = arrivalDelay;
						lastKeyC = delay;

						StopTimeFormatter formatter = new StopTimeFormatter(context);

						rtText = formatter.delayString(arrivalTime, arrivalDelay, false);

						rtTextColor = formatter.delayColor(delay, HciUtils.minutesBetween(arrivalTime, arrivalDelay), "livemap");

					}
				}

			}


		}

		if (!hasRealtime)
		{
			rtText = null;
			lastKeyA = -1;
		}

		// Signet bounds are measured again only when the line text differs, which also sets the
		// changed result.
		if (TextUtils.equals(lineText, signetText))
		{
			changed = false;
		}
		else
		{
			if (lineText != null)
			{
				textPaint.getTextBounds(lineText, 0, lineText.length(), signetBounds);
				if (signetBounds.width() < lineNameMinWidth)
				{
					// Widens only the right edge, e.g. width 12 with minimum 20 gives right += 8.
					signetBounds.right += lineNameMinWidth - signetBounds.width();
				}
			}
			else
			{
				signetBounds.set(0, 0, 0, 0);
			}

			changed = true;
		}

		signetText = lineText;
		// end line name

		if (!TextUtils.equals(oldText, rtText))
		{
			if (rtText != null)
			{
				if (displayMode == MainConfig.DelayedTimeFormat.REAL_ICON)
				{
					if (rtBitmap == null)
					{
						rtBitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.haf_rt_stboard));
					}
					// Bounds take the icon size, so the width and height getters size the box
					// around the bitmap.
					rtTextBounds.set(0, 0, rtBitmap.getWidth(), rtBitmap.getHeight());
				}
				else
				{
					textPaint.getTextBounds(rtText, 0, rtText.length(), rtTextBounds);
				}
				// The minimum width applies to both the text and the icon.
				if (rtTextBounds.width() < realtimeMinWidth)
				{
					rtTextBounds.right += realtimeMinWidth - rtTextBounds.width();

				}
			}
			else
			{
				rtTextBounds.set(0, 0, 0, 0);

			}

			changed = true;
		}
		// take over the colors of the product signet
		StyleBase signet = now.getIcon();
		// Colours are refreshed on every call but do not set changed, so a colour change alone
		// does not make createBitmap redraw; signetTextColor comes from getWidth and signetColor
		// from getWeight.
		signetTextColor = signet.getWidth();
		signetColor = signet.getWeight();

		// Zero means the style has no colour, so the fallback product colour resource is used.
		if (signetColor == 0)
		{
			signetColor = context.getResources().getColor(R.color.haf_livemap_signet_product_fallback);
		}
		return changed;
	}


	public boolean isEmpty()
	{
		// Because measured text always gets at least its minimum width, this is normally true only
		// when neither part is shown.
		return (rtTextBounds == null || rtTextBounds.isEmpty()) && (signetBounds == null || signetBounds.isEmpty());
	}

}
