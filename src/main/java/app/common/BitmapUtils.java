package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import de.talnolor.common.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.push.subscription.RouteMessage;
import app.push.subscription.Stop;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BitmapUtils {

    /**
     * A 1x1 draw target used only by rasterizeDrawable, which locks on it. Its pixels are never
     * read.
     */
    public static final Canvas scratchCanvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    /**
     * Name-to-id cache. Entries of 0 record names without a drawable, so those names are not
     * looked up again.
     */
    public static final Map<String, Integer> resourceIdCache = new HashMap<>();

    /**
     * Calculates a power-of-two sample size which can be passed into the decoding methods of the BitmapFactory,
     * so that the decoded bitmap is as small as possible while halving it once more would still keep it at least
     * as large as the desired width and height.
     *
     * @param originalOptions Options object which contains information about the size/type of the image without
     *                        having to load it into memory.
     * @param minWidth        The desired width.
     * @param minHeight       The desired height.
     * @return the sample size to use for decoding.
     */
    public static int calculateInSampleSize(BitmapFactory.Options originalOptions, int minWidth, int minHeight) {
        // Raw image height and width.
        final int height = originalOptions.outHeight;
        final int width = originalOptions.outWidth;
        int inSampleSize = 1;

        if (height > minHeight || width > minWidth) {
            // Halved sizes are compared, so no decoded dimension falls below its minimum. Example:
            // 4000x3000 with minimum 500x500 stops at 4 (1000x750); 8 would give 500x375.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size as long as both halved dimensions stay at least as large as the minimum.
            while ((halfHeight / inSampleSize) >= minHeight && (halfWidth / inSampleSize) >= minWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Draws an overlay drawable on top of a base drawable into a new bitmap.
     * The base drawable is scaled to the given width, the overlay is placed at the given offset relative to the
     * base drawable's top left corner. If a shadow is requested, the base drawable is first drawn enlarged by a
     * quarter of its width on each side using the given color filter, and additional padding derived from the
     * scale factors is added to the bitmap.
     *
     * @return the combined bitmap, or null if one of the drawables is null.
     */
    public static Bitmap overlayDrawables(Drawable baseImage, Drawable overlay, int resultWidth, int offsetX, int offsetY, float scaleX, float scaleY, boolean isDrawShadow, ColorFilter shadowColorFilter) {

        if ((overlay == null) || (baseImage == null)) return null;

        // Keeps the base's aspect ratio, truncating. Example: intrinsic 40x60 at width 80 gives
        // 120. An intrinsic width of 0 throws ArithmeticException.
        int resultHeight = (baseImage.getIntrinsicHeight() * resultWidth) / baseImage.getIntrinsicWidth();
        int additionalShadow = 0;
        // A quarter of the width on every side. Example: width 80 gives 20.
        if (isDrawShadow)
            additionalShadow = (int) (resultWidth * 0.25);

        // Scale 2 adds no padding. Below 2 the padding goes on top or left, above 2 on bottom or
        // right, and clamping keeps one side of each axis at 0. Example: shadow 20 and scaleX 1.5
        // give padLeft round(0.5 * 20) = 10 and padRight 0. Without a shadow all four pads are 0.
        int padTop = Math.max(0, Math.round((2 - scaleY) * additionalShadow));
        int padLeft = Math.max(0, Math.round((2 - scaleX) * additionalShadow));
        int padRight = Math.max(0, Math.round((scaleX - 2) * additionalShadow));
        int padBottom = Math.max(0, Math.round((scaleY - 2) * additionalShadow));

        int originalImageWidth = resultWidth;
        int originalImageHeight = resultHeight;
        resultWidth += additionalShadow * 2;
        resultHeight += additionalShadow * 2;
        int originalOverlayWidth = overlay.getIntrinsicWidth();
        int originalOverlayHeight = overlay.getIntrinsicHeight();

        // A negative offset puts the overlay left of the base, so the base moves right by -offsetX
        // and the canvas widens by that much. Example: width 120, offsetX -10, overlay 30 gives
        // 130. offsetX 100 gives max(120, 130) = 130.
        if (offsetX < 0) {
            resultWidth = Math.max(resultWidth - offsetX, originalOverlayWidth);
        } else {
            resultWidth = Math.max(resultWidth, offsetX + originalOverlayWidth);
        }
        if (offsetY < 0) {
            resultHeight = Math.max(resultHeight - offsetY, originalOverlayHeight);
        } else {
            resultHeight = Math.max(resultHeight, offsetY + originalOverlayHeight);
        }

        Bitmap result = Bitmap.createBitmap(resultWidth + padRight + padLeft, resultHeight + padTop + padBottom, Bitmap.Config.ARGB_8888);

        Canvas mapMarkerCanvas = new Canvas(result);
        int baseImageLeft = Math.max(0, -offsetX);
        int baseImageTop = Math.max(0, -offsetY);
        int overlayLeft = Math.max(0, offsetX);
        int overlayTop = Math.max(0, offsetY);

        // Applied before save(), so this shift stays in effect for the overlay too.
        mapMarkerCanvas.translate(padLeft, padTop);
        mapMarkerCanvas.save();
        mapMarkerCanvas.translate(baseImageLeft, baseImageTop);
        // Without a filter no shadow is drawn, but the padding and the inward shift of the base
        // still apply.
        if (isDrawShadow && shadowColorFilter != null) {
            baseImage.setBounds(0, 0, originalImageWidth + 2 * additionalShadow, originalImageHeight + 2 * additionalShadow);

            // The caller's filter is restored. Both drawables are left with the bounds set here.
            ColorFilter oldColorFilter = baseImage.getColorFilter();
            baseImage.setColorFilter(shadowColorFilter);
            baseImage.draw(mapMarkerCanvas);
            baseImage.setColorFilter(oldColorFilter);
        }

        mapMarkerCanvas.translate(additionalShadow, additionalShadow); // place the base image inside the shadow
        baseImage.setBounds(0, 0, originalImageWidth, originalImageHeight);
        baseImage.draw(mapMarkerCanvas);

        // Drops the base translations but keeps the pad shift.
        mapMarkerCanvas.restore();
        mapMarkerCanvas.translate(overlayLeft, overlayTop);
        overlay.setBounds(0, 0, originalOverlayWidth, originalOverlayHeight);
        overlay.draw(mapMarkerCanvas);

        return result;
    }

    /**
     * Helper function to load a bitmap (from resources) with specified
     * minimum dimensions. The bitmap is first sampled down by a power of two
     * while it stays larger than the desired size, and then scaled to the
     * desired width. Vector drawables are rasterized before scaling.
     *
     * @param minSize the target width
     * @return the scaled bitmap, or null if it could not be loaded
     */
    public static Bitmap loadScaledBitmapResource(Context context, int id, int minSize) {
        Drawable drawable;

        // A null (id 0) fails both checks and takes the BitmapFactory path.
        if (getDrawableById(context, id) instanceof VectorDrawableCompat || getDrawableById(context, id) instanceof VectorDrawable) {
            // Vector drawable resource.
            drawable = prepareDrawable(getDrawableById(context, id));
            if (drawable == null) {
                return null;
            }
            return scaleBitmap(context, drawableToBitmap(drawable), minSize);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight only and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
        BitmapFactory.decodeResource(context.getResources(), id, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        // Only the width decides the sample size. Example: outWidth 1000, minSize 100 runs
        // 500→250→125→62, so sampleSize is 8 and the decode is 125 wide. If the bounds decode
        // fails, outWidth -1 makes width 0 and sampleSize stays 1.
        int width = options.outWidth / 2;
        while (width > minSize) {
            sampleSize *= 2;
            width /= 2;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = sampleSize;
        // Without this, density scaling would stack onto the sampling and scaleBitmap.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
        // The decoded bitmap is immutable because inMutable is unset. scaleBitmap copies immutable
        // results, so the bitmap recycled here is never the one returned.
        try {
            return scaleBitmap(context, bitmap, minSize);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int minSize) {
        if (bitmap == null) {
            return null;
        }
        // Scales uniformly so the width becomes exactly minSize, which can enlarge or shrink the
        // bitmap. Example: 125x80 with minSize 100 gives ratio 0.8 and 100x64.
        float ratio = (float) minSize / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        Bitmap scaledBitmap;

        scaledBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true
        );

        if (!scaledBitmap.isMutable()) {
            // Always return a mutable bitmap.
            scaledBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        }

        return scaledBitmap;
    }

    /**
     * Helper function to convert a drawable to a bitmap and then scale
     * this bitmap appropriately
     *
     * @param drawable input drawable to convert and scale
     * @param minSize  target minimum dimension
     * @return scaled bitmap
     */
    public static Bitmap drawableToScaledBitmap(Context context, Drawable drawable, int minSize) {
        return scaleBitmap(context, drawableToBitmap(drawable), minSize);
    }

    /**
     * Helper function to create a bitmap containing an icon and a label under it.
     *
     * @param icon             The Icon
     * @param label            The label
     * @param labelWidth       The width of the label, which also determines the width of the canvas
     * @param paint            The paint which is also used to determine text parameters
     * @param spacingVertical  The vertical space between the icon and the label text
     * @param horizontalCenter The vertical anchor of the icon; space in this proportion is added above the icon.
     *                         Values from 0 to below 1.
     * @return the bitmap, or null if the icon is null
     */
    public static Bitmap drawLabeledIcon(Drawable icon, CharSequence label, int labelWidth, TextPaint paint, float spacingVertical, float horizontalCenter) {
        if (icon == null) {
            return null;
        }
        // 1 would divide by zero below.
        if (horizontalCenter == 1.) {
            throw new IllegalArgumentException("AnchoreY = 1 is not allowed for labeled icons");
        }

        // The icon is never wider than the label. Its height keeps the icon's aspect ratio.
        int iconWidth = Math.min(labelWidth, icon.getIntrinsicWidth());
        int iconHeight = icon.getIntrinsicHeight() * iconWidth / icon.getIntrinsicWidth();

        StaticLayout labelLayout = StaticLayout.Builder.obtain(label, 0, label.length(), paint, labelWidth).build();
        int textHeight = labelLayout.getHeight();

        int canvasHeight = (int) (iconHeight + textHeight + spacingVertical);
        // Top space t is chosen so that t makes up the fraction horizontalCenter of all non-icon
        // height: t / (t + spacing + text) = horizontalCenter. Example: icon 40, text 20, spacing
        // 4, anchor 0.5 gives t = 24 and a total height of 88, so the icon's center sits at 44,
        // half the height. Values near 1 make t grow without bound.
        int centerOffsetVertical = (int) ((canvasHeight - iconHeight) * horizontalCenter / (1.f - horizontalCenter));
        canvasHeight += centerOffsetVertical;

        Bitmap result = Bitmap.createBitmap(labelWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas mamCanvas = new Canvas(result);
        int centerX = labelWidth / 2;

        mamCanvas.translate(0, centerOffsetVertical);

        mamCanvas.save();
        mamCanvas.translate((labelWidth - iconWidth) / 2.f, 0);
        icon.setBounds(0, 0, iconWidth, iconHeight);
        icon.draw(mamCanvas);

        mamCanvas.restore();
        paint.setStyle(Paint.Style.FILL);
        // x is the canvas center, so the paint's text alignment decides horizontal placement. This
        // also sets the caller's paint style.
        for (int i = 0; i < labelLayout.getLineCount(); i++) {
            mamCanvas.drawText(label, labelLayout.getLineStart(i), labelLayout.getLineEnd(i), centerX, iconHeight + spacingVertical + labelLayout.getLineBaseline(i), paint);
        }

        return result;
    }

    /**
     * Helper function to convert a list of drawables into a
     * list of bitmaps.
     * Uses {@link #drawableToBitmap}
     *
     * @param drawables list of input drawables
     * @return list of bitmaps
     */
    public static List<Bitmap> drawablesToBitmaps(List<Drawable> drawables) {
        List<Bitmap> Bitmaps = new ArrayList<>();
        for (Drawable drawable : drawables) {
            Bitmaps.add(drawableToBitmap(drawable));
        }
        return Bitmaps;
    }

    /**
     * Helper function to convert a drawable into a bitmap
     * without needing a custom view
     *
     * @param drawable input drawable
     * @return resultant bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Returns the drawable's own bitmap, not a copy. A null drawable throws here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of 0 or
        // less.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 1;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static byte[] drawableToPngBytes(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * This version of getDrawable can return drawables
     * referenced by ids from xml files
     *
     * @param context The context of the fragment.
     * @param id      The id of the drawable to obtain.
     * @return The drawable, or null if the id is 0.
     */
    public static Drawable getDrawableById(Context context, int id) {

        if (id == 0) {
            return null;
        }

        TypedValue value = new TypedValue();
        // resolveRefs follows references so that resourceId names the final resource.
        context.getResources().getValue(id, value, true);
        return androidx.core.content.ContextCompat.getDrawable(context, value.resourceId);
    }

    public static Drawable getDrawableByName(Context context, String name) {

        int id = getDrawableResourceId(context, name);
        return id == 0 ? null : androidx.core.content.ContextCompat.getDrawable(context, id);
    }

    /**
     * Looks up the resource id of a drawable by its name.
     * Already resolved ids, including missing ones (0), are cached, so that repeated lookups
     * of the same name do not query the resources again.
     *
     * @param context of the calling function
     * @param name    of the drawable file
     * @return the id of the given drawable, or 0 if there is none.
     */
    public static int getDrawableResourceId(Context context, String name) {
        if (name == null) return 0;

        // The key is the exact name and ignores context, so the first lookup's result serves every
        // later caller.
        Integer id = resourceIdCache.get(name);
        if (id != null) {
            return id;
        }

        id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        resourceIdCache.put(name, id);
        return id;
    }

    /**
     * Get the identifier of a drawable under the provided name (lower-cased).
     * If the name is empty or the drawable can not be found, the given default id
     * will be returned.
     *
     * @param context        from where to load the resource
     * @param name           input name to be used to fetch a drawable
     * @param drawableIdName The resource id of a default drawable.
     */
    public static int getDrawableResourceIdOrDefault(Context context, String name, int drawableIdName) {
        if (TextUtils.isEmpty(name)) {
            return drawableIdName;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale.
        int pos = getDrawableResourceId(context, name.toLowerCase(Locale.ROOT));
        return pos != 0 ? pos : drawableIdName;
    }

    /**
     * Returns the id of the drawable named after the message's icon name,
     * or the unknown message icon if there is none.
     *
     * @param context from where to load the resource
     * @param message whose icon name is used
     */
    public static int getMessageIconId(Context context, RouteMessage message) {
        String iconName;
        // A missing message or icon name falls through to the default via the empty-name check.
        if (message == null || message.getIconName() == null) {
            iconName = null;
        } else {
            iconName = "haf_msg_" + message.getIconName();
        }
        return getDrawableResourceIdOrDefault(context, iconName, R.drawable.haf_msg_unknown);
    }

    public static Drawable getProductIcon(Context context, Stop stop) {
        if (stop.getPlace() != null) {
            // stop must be non-null. The name is lowercased here because getDrawableByName does
            // not lowercase.
            return getDrawableByName(context, ("haf_" + stop.getPlace()).toLowerCase(Locale.ROOT));
        } else {
            return null;
        }
    }

    /**
     * Rasterizes the drawable if it is a {@link VectorDrawable}.
     *
     * @param src defines the source image
     * @return the prepared drawable, or null if <code>src</code> is null
     */
    public static Drawable prepareDrawable(Drawable src) {
        return rasterizeDrawable(src, false);
    }

    /**
     * Rasterize a vector drawable.
     *
     * Unless <code>force</code> is set, this function will only rasterize instances of {@link VectorDrawable}.
     * Other drawables will be returned unmodified.
     *
     * @param src the drawable to rasterize.
     * @param force whether to force rasterizing any drawable.
     * @return the rasterized drawable, or <code>src</code> if it wasn't rasterized, or <code>null</code> if <code>src</code> is <code>null</code>.
     */
    public static Drawable rasterizeDrawable(final Drawable src, boolean force) {
        if (src == null) {
            return null;
        }

        if (!force && !(src instanceof VectorDrawable)) {
            return src;
        }

        // The caller's bounds are restored after drawing at intrinsic size.
        final Rect bounds = src.copyBounds();
        // A fully transparent tint in ADD mode adds zero to every channel, so the colors drawn are
        // unchanged. It does replace any tint the drawable had, and the instance is returned with
        // this tint still set.
        src.setTint(0x00000000);
        src.setTintMode(PorterDuff.Mode.ADD);
        src.setBounds(0, 0, src.getIntrinsicWidth(), src.getIntrinsicHeight());

        // Draw once onto the shared scratch canvas.
        synchronized (scratchCanvas) {
            // Locks the shared static canvas for concurrent callers. save and restoreToCount leave
            // its state as found, and the pixels drawn are discarded.
            int save = scratchCanvas.save();
            src.draw(scratchCanvas);
            scratchCanvas.restoreToCount(save);
        }

        src.setBounds(bounds);
        return src;
    }

    /**
     * Rasterize a vector drawable in its view.
     * @see #rasterizeDrawable(Drawable, boolean)
     *
     * @param view the view to rasterize its drawable.
     */
    public static void rasterizeViewDrawable(ImageView view) {
        if (view == null) {
            return;
        }

        // force rasterizes any drawable, not only vectors.
        view.setImageDrawable(rasterizeDrawable(view.getDrawable(), true));
    }

    public static Bitmap createInitialsBitmap(Context context, String initials, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Integer division before conversion: min 51 gives 25. The circle touches the top and left
        // edges, so a non-square bitmap leaves space to the right or bottom.
        final float radius = Math.min(width, height) / 2;

        // background circle
        final Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xFF999999);
        canvas.drawCircle(radius, radius, radius, backgroundPaint);

        // border
        final float strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.haf_ralnevik_initials_border_width);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.haf_primary));
        // The inset by half the stroke keeps the whole border inside the circle.
        canvas.drawCircle(radius, radius, radius - strokeWidth / 2, backgroundPaint);

        final Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(radius);

        final Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        int cWidth = bounds.width();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(initials, 0, initials.length(), bounds);
        // Subtracting left and bottom is needed because the text bounds are measured from the
        // origin and baseline.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(initials, x, y, textPaint);

        return bitmap;
    }

    public static int lightenColor(int color) {

        float[] colorHsv = {0.f, 0.f, 0.f}; // hue, saturation, value
        Color.colorToHSV(color, colorHsv);
        // Keeps the hue, caps saturation at 0.1, fixes value at 0.9 and alpha at 127, giving a
        // pale, half-transparent color.
        colorHsv[1] = Math.min(.1f, colorHsv[1]);
        colorHsv[2] = 0.9f;
        return Color.HSVToColor(127, colorHsv);
    }

    /**
     * Crops a bitmap to a centered square and masks it with a drawable mask.
     * <p>
     * Function always crops rim columns/rows.
     * That is, if the input bitmap is a wide rectangle, only the leftmost and rightmost columns are cropped. The rest of the bitmap is kept.
     * For a high rectangle, only the top and bottom rows are cropped, the rest is kept.
     * The cropped square is drawn scaled to the size of the mask.
     *
     * @param rawBitmap the bitmap to crop
     * @param mask      the mask, or null to return <code>rawBitmap</code> unchanged
     * @return cropped Bitmap with dimensions according to mask param.
     */
    public static Bitmap cropAndMask(Bitmap rawBitmap, Drawable mask) {
        if (mask == null) {
            return rawBitmap;
        }
        Bitmap maskBitmap = drawableToBitmap(mask);

        Bitmap output = Bitmap.createBitmap(maskBitmap.getWidth(),
                maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // The output takes the mask's density.
        output.setDensity(maskBitmap.getDensity());

        Canvas canvas = new Canvas(output);
        int squareDim = Math.min(rawBitmap.getWidth(), rawBitmap.getHeight());
        Rect dst = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

        // Adding 0.5 rounds odd leftovers up. Example: 301x200 gives a 200 square at left 51 and
        // top 0.
        int top = (int) ((rawBitmap.getHeight() - squareDim) / 2.0 + 0.5);
        int left = (int) ((rawBitmap.getWidth() - squareDim) / 2.0 + 0.5);
        Rect src = new Rect(left, top, left + squareDim, top + squareDim);

//    Draw portion of raw bitmap into destination
        canvas.drawBitmap(rawBitmap, src, dst, null);

//    Paint which keeps the destination only where the mask is drawn
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);
        // DST_IN keeps the cropped image only where the mask is opaque and clears it elsewhere.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

//    Draw mask into output. Result masked bitmap
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint);
        return output;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Angles that are not multiples of 90 enlarge the result to the rotated bounding box.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static class DrawableImageGetter implements Html.ImageGetter {
        public Context context;

        public DrawableImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable result = BitmapUtils.getDrawableByName(context, source);
            if (result != null) {
                // Html image spans use these bounds. Unknown names return null.
                result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            }
            return result;
        }
    }
}
