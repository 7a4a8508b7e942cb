/*
 * Builds live map marker icons for products and journeys. The constructor indexes each configured
 * product under one key per set product bit, optionally with its line name, and findProduct looks
 * a journey part up in that index. createIcon tries a fixed sequence of resource keys, can draw a
 * round pin in the journey's server colours, falls back to a generic product icon, and may stamp a
 * warning sign on the result. Each result carries a hash from computeIconHash built from the
 * journey state that shapes the icon, so identical states give equal hashes.
 */
package app.livemap.marker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.common.BitmapUtils;
import app.common.ProductGroupHelper;
import app.common.ProductIcon;
import app.common.StopTimeFormatter;
import app.core.AppConfig;
import app.hci.util.HciUtils;
import app.push.subscription.Navigable;
import app.push.subscription.Part;
import app.push.subscription.Stopover;

import de.talnolor.common.R;
import de.talnolor.maps.pojo.LiveMapProduct;

import java.util.Hashtable;
import java.util.List;

public class LiveMapIconFactory {
    public Context context;
    /**
     * Keys come from buildProductKey; a later product registered under the same key replaces the
     * earlier one.
     */
    public Hashtable<String, LiveMapProduct> productsByKey = new Hashtable<>();

    /**
     * Describes an icon either as a drawable resource id or as a ready bitmap; hash is 0 when the
     * icon does not depend on journey state.
     */
    public static class IconResult {
        public Bitmap bitmap;
        public Drawable drawable;
        public int hash;
        public int resId;

        public IconResult(int resId, Drawable drawable, Bitmap bitmap, int hash) {
            this.resId = resId;
            this.drawable = null;
            this.bitmap = bitmap;
            this.hash = hash;
        }
    }

    /**
     * Example: prodBits 5 with line name S1 registers the product under clmsk|1|S1 and clmsk|4|S1;
     * without a line name the keys are clmsk|1 and clmsk|4.
     */
    public LiveMapIconFactory(Context context, List<LiveMapProduct> availableProducts) {
        this.context = context;
        if (availableProducts != null) {
            for (LiveMapProduct p : availableProducts) {
                // register the product once for every single product bit it covers
                for (int i = 1; i <= p.getProdBitsDecimal(); i = (int) (((long) i) * 2)) {
                    int cprod = p.getProdBitsDecimal() & i;
                    if (cprod == i && cprod != 0) {
                        if (!TextUtils.isEmpty(p.getLineName())) {
                            this.productsByKey.put(buildProductKey(cprod, p.getLineName()), p);
                        } else {
                            this.productsByKey.put(buildProductKey(cprod, null), p);
                        }
                    }
                }
            }
        }
    }

    /**
     * size is a dimension resource id, converted to pixels here; a resource id wins over a bitmap,
     * and null comes back when the result is null or holds neither.
     */
    public final Bitmap decodeIcon(IconResult result, int size) {
        Resources r = this.context.getResources();
        int s = r.getDimensionPixelSize(size);
        if (result != null && result.resId != 0) {
            return BitmapUtils.loadScaledBitmapResource(this.context, result.resId, s);
        }
        if (result == null || result.bitmap == null) {
            return null;
        }
        return BitmapUtils.scaleBitmap(this.context, result.bitmap, s);
    }

    /**
     * Keeps the first hit in this order: the filter key in overview mode, the secondary key for
     * journeys not ready when withoutRT is set, the message key, the key for journeys without
     * realtime data, a generated server-colour pin, the plain icon key, and createFallbackIcon, so
     * icon is never null before the overlay step.
     */
    public IconResult createIcon(LiveMapProduct product, Navigable journey, boolean overview, boolean withoutRT) {
        int resid;
        IconResult icon;
        if (overview && product != null && !TextUtils.isEmpty(product.getIconFilterKey())
                && (resid = this.context.getResources().getIdentifier(product.getIconFilterKey(), "drawable", this.context.getPackageName())) != 0) {
            icon = new IconResult(resid, null, null, computeIconHash(product, journey));
        } else {
            icon = null;
        }
        // Only outside overview mode, when the product asks for the hint and the journey has at
        // least one message.
        boolean showMessageMarker = !overview && product != null && journey != null && product.getDrawHimHint() && journey.getMessageCount() > 0;
        if (icon == null && withoutRT && product != null && journey != null && !journey.isReady() && !TextUtils.isEmpty(product.getIconSecondaryKey())) {
            icon = iconFromResource(product.getIconSecondaryKey(), product, journey);
        }
        if (icon == null && showMessageMarker && product != null && !TextUtils.isEmpty(product.getIconHimKey())) {
            icon = iconFromResource(product.getIconHimKey(), product, journey);
        }
        if (icon == null && !overview && product != null && journey != null && !TextUtils.isEmpty(product.getIconWithoutRTKey()) && !hasRealtimeInfo(journey)) {
            icon = iconFromResource(product.getIconWithoutRTKey(), product, journey);
        }
        if ((icon == null && !overview && product != null && product.getIconServerColors()) && journey != null) {
            // round pin in the server colors, with the line label or a product icon inside
            int size = this.context.getResources().getDimensionPixelSize(R.dimen.haf_map_icon_size_generated);
            String label = journey.getIcon().getText();
            if (TextUtils.isEmpty(label)) {
                label = journey.getName();
            }
            Bitmap pin = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pin);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            int border = this.context.getResources().getDimensionPixelSize(R.dimen.haf_map_icon_generated_border);
            Rect textBounds = new Rect();
            // Labels of up to three characters are drawn as text; longer ones, or short ones that
            // would need a font below the minimum, get an icon instead.
            boolean drawShortLabel = label != null && label.length() <= 3;
            if (drawShortLabel) {
                paint.setTypeface(Typeface.DEFAULT);
                int fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.haf_map_icon_generated_max_text_size);
                int minFontSize = this.context.getResources().getDimensionPixelSize(R.dimen.haf_map_icon_generated_min_text_size);
                paint.setTextSize((float) fontSize);
                paint.getTextBounds(label, 0, label.length(), textBounds);
                // Shrink factor is the width inside the border less half the font size, over the
                // text width, capped at 1. Example: size 48, border 2, font 20 and text width 40
                // give (44 - 10) / 40 = 0.85 and a 17 px font.
                float availableWidth = (float) ((size - (border * 2)) - (fontSize / 2)) / textBounds.width();
                if (availableWidth > 1.0f) {
                    availableWidth = 1.0f;
                }
                int newSize = (int) (((float) fontSize) * availableWidth);
                // Too small to read, so the pin gets an icon in its middle instead of text.
                if (newSize < minFontSize) {
                    drawShortLabel = false;
                } else if (newSize != fontSize) {
                    paint.setTextSize((float) newSize);
                    // Bounds are measured again so the vertical centring below uses the shrunk
                    // text.
                    paint.getTextBounds(label, 0, label.length(), textBounds);
                }
            }
            paint.setColor(ContextCompat.getColor(this.context, R.color.haf_livemap_generated_icon_border));
            // A full disc in the border colour, then a smaller disc inset by border in the line's
            // background colour, leaves a ring of border width.
            canvas.drawArc(new RectF(1.0f, 1.0f, (float) (size - 1), (float) (size - 1)), 0.0f, 360.0f, true, paint);
            paint.setColor(journey.getIcon() != null ? journey.getIcon().getBackgroundColor() : 0);
            canvas.drawArc(new RectF((float) border, (float) border, (float) (size - border), (float) (size - border)), 0.0f, 360.0f, true, paint);
            if (drawShortLabel) {
                paint.setColor(journey.getIcon() != null ? journey.getIcon().getTextColor() : 0);
                paint.setTextAlign(Paint.Align.CENTER);
                // A baseline at (text height + size) / 2 centres the glyphs vertically; for size
                // 48 and height 14 it is 31.
                canvas.drawText(label, size / 2, (textBounds.height() + size) / 2, paint);
            } else {
                IconResult fallbackIcon = null;
                if (!TextUtils.isEmpty(product.getIconKey())) {
                    fallbackIcon = iconFromResource(product.getIconKey(), product, journey);
                }
                if (fallbackIcon == null) {
                    fallbackIcon = createFallbackIcon(product, journey);
                }
                // Decoded first at the size meant for round icons.
                Bitmap fallbackBitmap = decodeIcon(fallbackIcon, R.dimen.haf_map_icon_generated_fallback_icon_round);
                // an opaque corner means the icon is rectangular, so it gets the smaller size
                if (fallbackBitmap != null && fallbackBitmap.getPixel(fallbackBitmap.getWidth() / 8, fallbackBitmap.getHeight() / 8) >>> 24 != 0) {
                    fallbackBitmap = decodeIcon(fallbackIcon, R.dimen.haf_map_icon_generated_fallback_icon_rectangular);
                }
                if (fallbackBitmap != null) {
                    // Drawn centred on the pin; a null bitmap leaves just the coloured disc.
                    canvas.drawBitmap(fallbackBitmap, (float) ((size - fallbackBitmap.getWidth()) / 2), (float) ((size - fallbackBitmap.getHeight()) / 2), (Paint) null);
                }
            }
            // The generated pin is returned as a bitmap with no resource id.
            icon = new IconResult(0, null, pin, computeIconHash(product, journey));
        }
        if (icon == null && product != null && !TextUtils.isEmpty(product.getIconKey())) {
            icon = iconFromResource(product.getIconKey(), product, journey);
        }
        if (icon == null) {
            icon = createFallbackIcon(product, journey);
        }
        if (showMessageMarker) {
            // overlay the warning sign in the upper right corner
            Bitmap base = icon.bitmap;
            // The base comes from the result's bitmap, else its decoded resource, else a
            // BitmapDrawable; if none yields one, the result below holds neither a resource nor a
            // bitmap and decodeIcon returns null for it.
            if (base == null) {
                if (icon.resId != 0) {
                    base = BitmapFactory.decodeResource(this.context.getResources(), icon.resId);
                } else {
                    Drawable drawable = icon.drawable;
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        base = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        base = null;
                    }
                }
            }
            if (base != null) {
                // Drawn into a transparent copy of the same size and config, with the sign's right
                // edge on the base's right edge at the top.
                Bitmap marked = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
                Bitmap warn = BitmapFactory.decodeResource(this.context.getResources(), de.talnolor.android.R.drawable.haf_ic_rt_warn);
                marked.eraseColor(0);
                Canvas canvas2 = new Canvas(marked);
                Paint paint2 = new Paint();
                paint2.setFilterBitmap(true);
                canvas2.drawBitmap(base, 0.0f, 0.0f, paint2);
                canvas2.drawBitmap(warn, (float) (base.getWidth() - warn.getWidth()), 0.0f, paint2);
                base = marked;
            }
            icon = new IconResult(0, null, base, computeIconHash(product, journey));
        }
        return icon;
    }

    /**
     * A journey decides the product icon directly; without one, the product's bits (or 1 for a
     * null product) pick groups from the default group list, and element 0 of the group keys is
     * used if any group was selected. The default product key is the last resort when no drawable
     * id was found.
     */
    public final IconResult createFallbackIcon(LiveMapProduct product, Navigable journey) {
        int iconId = 0;
        if (journey != null) {
            iconId = new ProductIcon(this.context, journey).getMapDrawableId();
        } else {
            ProductGroupHelper helper = new ProductGroupHelper(this.context, de.talnolor.android.R.array.haf_prodgroups_default, product != null ? product.getProdBitsDecimal() : 1);
            if (helper.selectedIndices.length > 0) {
                iconId = new ProductIcon(helper.context, helper.stringArrayFor(R.array.haf_prodgroup_keys)[0]).getMapDrawableId();
            }
        }
        if (iconId == 0) {
            iconId = new ProductIcon(this.context, this.context.getResources().getString(R.string.haf_prodkey_default)).getMapDrawableId();
        }
        return new IconResult(iconId, null, null, computeIconHash(product, journey));
    }

    /**
     * Returns 0 when either argument is null, or when none of server colours, message hint, the
     * realtime ring setting or the without-realtime key can change the icon. Otherwise it hashes a
     * pipe-separated string of only the parts that apply; for example a product with only the
     * message hint and a journey with two messages hashes true|.
     */
    public int computeIconHash(LiveMapProduct product, Navigable journey) {
        if (journey == null || product == null) {
            return 0;
        }
        boolean serverColors = product.getIconServerColors();
        boolean himHint = product.getDrawHimHint();
        boolean rtRing = AppConfig.instance.getBoolean("LIVEMAP_MARKER_REALTIME_RING", false);
        if (!serverColors && !himHint && !rtRing && TextUtils.isEmpty(product.getIconWithoutRTKey())) {
            return 0;
        }
        StringBuilder result = new StringBuilder();
        if (serverColors || rtRing) {
            String text = journey.getIcon().getText();
            result.append(TextUtils.isEmpty(text) ? journey.getName() : text);
            result.append("|");
            StopTimeFormatter formatter = new StopTimeFormatter(this.context);
            Stopover start = journey.getStart();
            int delay = start != null ? start.getDelay() : 0;
            Stopover start2 = journey.getStart();
            // The delay colour is part of the string so a change in delay changes the hash;
            // Integer.MIN_VALUE is passed instead of the minutes when the journey has no start
            // stop.
            result.append(formatter.delayColor(delay, start2 != null ? HciUtils.minutesBetween(start2.getArrivalTime(), start2.getArrivalDelay()) : Integer.MIN_VALUE, "livemap"));
            result.append("|");
            result.append(journey.getIcon() != null ? journey.getIcon().getTextColor() : 0);
            result.append("|");
            result.append(journey.getIcon() != null ? journey.getIcon().getBackgroundColor() : 0);
            result.append("|");
        }
        if (himHint) {
            result.append(journey.getMessageCount() > 0);
            result.append("|");
        }
        if (!TextUtils.isEmpty(product.getIconWithoutRTKey())) {
            result.append(hasRealtimeInfo(journey));
            result.append("|");
        }
        return result.toString().hashCode();
    }

    /**
     * Example: bits 4 and line S1 give clmsk|4|S1; a null or empty line name gives clmsk|4.
     */
    public final String buildProductKey(int productBits, String lineName) {
        StringBuilder key = new StringBuilder("clmsk|");
        key.append(productBits);
        if (!TextUtils.isEmpty(lineName)) {
            key.append('|');
            key.append(lineName);
        }
        return key.toString();
    }

    /**
     * Tries the product class with the line name, then the product class alone. Keys hold one bit
     * each, so a product class with several bits set matches nothing and null is returned.
     */
    public LiveMapProduct findProduct(Part p) {
        LiveMapProduct product = this.productsByKey.get(buildProductKey(p.getProductClass(), p.getName()));
        if (product == null) {
            return this.productsByKey.get(buildProductKey(p.getProductClass(), null));
        }
        return product;
    }

    /**
     * Resolves key as a drawable name in the app's package and returns null when no such drawable
     * exists.
     */
    public final IconResult iconFromResource(String key, LiveMapProduct product, Navigable journey) {
        Resources r = this.context.getResources();
        String name = this.context.getPackageName();
        int resid = r.getIdentifier(key, "drawable", name);
        if (resid != 0) {
            return new IconResult(resid, null, null, computeIconHash(product, journey));
        }
        return null;
    }

    /**
     * A journey counts as having realtime data when its start stop exists and has an arrival time
     * other than -1; journey itself must not be null.
     */
    public final boolean hasRealtimeInfo(Navigable journey) {
        Stopover start = journey.getStart();
        return start != null && start.getArrivalTime() != -1;
    }
}
