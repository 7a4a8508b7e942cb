package app.tooltip;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.tooltip.model.TooltipTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hints of a screen one at a time, in a popup over the window: a screen hint at the
 * bottom of the window, a targeted hint next to its view. Each hint has a key; its text is the
 * string resource "haf_" + key unless the caller gives one. How often a hint was shown is stored
 * per key, and a hint marked shown does not come again. Hints wait in pendingTooltips while another
 * one is up or their view is not laid out yet; refresh() shows the next one.
 */
public class TooltipManager {
    public static final String PREFS = "haf_tooltips";

    /** One requested hint. */
    public static class Tooltip {
        public final String key;
        public final TooltipTarget target;
        public final View anchor;
        public final int delayMillis;
        public final CharSequence text;
        public final int maxShows;

        public Tooltip(String key, TooltipTarget target, View anchor, int delayMillis, CharSequence text, int maxShows) {
            this.key = key;
            this.target = target;
            this.anchor = anchor;
            this.delayMillis = delayMillis;
            this.text = text;
            this.maxShows = maxShows;
        }
    }

    public final Window window;
    public final Context context;
    public final SharedPreferences shownCounts;
    public final List<Tooltip> pendingTooltips = new ArrayList<>();
    public Tooltip activeTooltip;
    public PopupWindow popup;

    public TooltipManager(Window window) {
        this.window = window;
        this.context = window.getContext();
        this.shownCounts = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Asks for the screen hint of the key, shown once. */
    public void showTooltip(String key, int delayMillis) {
        showViewTooltip(key, null, null, delayMillis, null, 1);
    }

    /** Asks for a hint next to the anchor, shown until it was shown maxShows times or marked shown. */
    public void showViewTooltip(String key, TooltipTarget target, View anchor, int delayMillis, CharSequence text, int maxShows) {
        if (key == null || isDone(key, maxShows) || isRequested(key)) {
            return;
        }
        pendingTooltips.add(new Tooltip(key, target, anchor, delayMillis, text, maxShows));
        refresh();
    }

    /** Whether the hint of the key was shown maxShows times already. */
    public boolean isDone(String key, int maxShows) {
        return shownCounts.getInt(key, 0) >= Math.max(1, maxShows);
    }

    public boolean isRequested(String key) {
        if (activeTooltip != null && activeTooltip.key.equals(key)) {
            return true;
        }
        for (Tooltip tooltip : pendingTooltips) {
            if (tooltip.key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The hint of the key does not come again. */
    public void markShown(String key) {
        shownCounts.edit().putInt(key, Integer.MAX_VALUE).apply();
    }

    /** Takes the hint of the key down or out of the queue, and marks it shown. */
    public void dismissTooltip(String key) {
        markShown(key);
        for (int i = pendingTooltips.size() - 1; i >= 0; i--) {
            if (pendingTooltips.get(i).key.equals(key)) {
                pendingTooltips.remove(i);
            }
        }
        if (activeTooltip != null && activeTooltip.key.equals(key)) {
            dismiss();
            refresh();
        }
    }

    /** Takes the hint that is up down. */
    public void dismiss() {
        PopupWindow shown = popup;
        popup = null;
        activeTooltip = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    /** Shows the next waiting hint whose view is laid out, unless one is up. */
    public void refresh() {
        if (activeTooltip != null) {
            return;
        }
        for (int i = 0; i < pendingTooltips.size(); i++) {
            Tooltip tooltip = pendingTooltips.get(i);
            if (tooltip.anchor != null && (!tooltip.anchor.isAttachedToWindow() || tooltip.anchor.getWidth() == 0)) {
                continue;
            }
            CharSequence text = textOf(tooltip);
            pendingTooltips.remove(i);
            if (text == null) {
                // no text for this hint: nothing can be shown
                i--;
                continue;
            }
            activeTooltip = tooltip;
            View decor = window.getDecorView();
            decor.postDelayed(() -> show(tooltip, text), tooltip.delayMillis);
            return;
        }
    }

    public CharSequence textOf(Tooltip tooltip) {
        if (tooltip.text != null) {
            return tooltip.text;
        }
        int id = context.getResources().getIdentifier("haf_" + tooltip.key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public void show(Tooltip tooltip, CharSequence text) {
        if (activeTooltip != tooltip) {
            return;
        }
        View decor = window.getDecorView();
        if (decor.getWindowToken() == null) {
            // the window is gone: the hint waits for the next refresh
            activeTooltip = null;
            pendingTooltips.add(0, tooltip);
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xEE333333);
        view.setTextColor(0xFFFFFFFF);
        view.setOnClickListener(v -> dismissTooltip(tooltip.key));
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (popup == window) {
                popup = null;
                activeTooltip = null;
            }
        });
        popup = window;
        if (tooltip.target == TooltipTarget.TARGETED && tooltip.anchor != null) {
            window.showAsDropDown(tooltip.anchor);
        } else {
            window.showAtLocation(decor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, padding * 4);
        }
        shownCounts.edit().putInt(tooltip.key, Math.min(Integer.MAX_VALUE - 1, shownCounts.getInt(tooltip.key, 0)) + 1).apply();
    }
}
