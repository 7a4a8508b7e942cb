/*
 * Options panel for the station table, inflated from a vertical or a standard layout chosen by a
 * config flag. Four radio buttons form two either-or pairs: countdown versus times, and line
 * versus chrono. Their checked states come from countdownChecked and lineChecked through
 * updateRadioButtons. Each button, the backdrop views and the product filter bar get a listener
 * object built with this panel. Changes to the panel's own visibility go to a VisibilityListener,
 * and each layout pass evens out the widths of the paired buttons.
 */
package de.talnolor.location.stationtable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;

import app.core.AppConfig;
import app.common.ViewUtilsKt;
import app.core.station.options.BlackBg2TouchListener;
import app.core.station.options.BlackBgTouchListener;
import app.fenlaza.listeners.CountdownCheckListener;
import app.fenlaza.listeners.CountdownInverseListener;
import app.fenlaza.listeners.GroupCheckListener;
import app.fenlaza.listeners.GroupInverseListener;
import app.fenlaza.listeners.OptionsForwardingListener;
import app.core.station.options.ProductItemClickListener;
import app.core.ui.view.ProductSelectionListener;

import de.talnolor.android.R;
import de.talnolor.ui.view.ProductFilterBar;

public class StationTableOverviewOptions extends TableLayout {
    public RadioButton countdownButton;
    public RadioButton timesButton;
    public RadioButton lineButton;
    public RadioButton chronoButton;

    public ProductFilterBar productFilterBar;
    public ProductSelectionListener selectionListener;

    /**
     * When true the countdown button is checked, and when false the times button is checked.
     * Fields start false, so the constructor leaves times and chrono checked. A change shows only
     * after updateRadioButtons runs.
     */
    public boolean countdownChecked;
    public boolean lineChecked;

    public VisibilityListener visibilityCallback;

    public OptionsCallback callback;

    public LinearLayout transportsLayout;

    public StationTableOverviewOptions(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without the STATIONTABLE_FILTER_VERTICAL key, the default false picks the standard
        // layout. The constructor uses every view it looks up except opts_blackbg2 and
        // opts_transports_layout, so the chosen layout must contain the rest.
        int layoutId = AppConfig.instance.getBoolean("STATIONTABLE_FILTER_VERTICAL", false) ?
                R.layout.haf_view_stationtable_overview_options_prods_vertical :
                R.layout.haf_view_stationtable_overview_options;

        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        findViewById(de.talnolor.common.R.id.opts_blackbg).setOnTouchListener(new BlackBgTouchListener(this));
        View vBlackBg2 = findViewById(de.talnolor.common.R.id.opts_blackbg2);
        if (vBlackBg2 != null)
            vBlackBg2.setOnTouchListener(new BlackBg2TouchListener(this));

        countdownButton = (RadioButton) findViewById(de.talnolor.common.R.id.opts_countdown);
        timesButton = (RadioButton) findViewById(de.talnolor.common.R.id.opts_times);
        lineButton = (RadioButton) findViewById(de.talnolor.common.R.id.opts_line);
        chronoButton = (RadioButton) findViewById(de.talnolor.common.R.id.opts_chrono);
        // May be null; setProductFilterVisibilty checks it before use.
        transportsLayout = (LinearLayout) findViewById(de.talnolor.common.R.id.opts_transports_layout);

        productFilterBar = findViewById(de.talnolor.common.R.id.check_products_filter);

        // Listeners are attached before updateRadioButtons runs, so any state change it makes
        // through setChecked reaches them.
        countdownButton.setOnCheckedChangeListener(new CountdownCheckListener(this));
        timesButton.setOnCheckedChangeListener(new CountdownInverseListener(this));

        lineButton.setOnCheckedChangeListener(new GroupCheckListener(this));
        chronoButton.setOnCheckedChangeListener(new GroupInverseListener(this));

        productFilterBar.setSelectionChangedListener(new OptionsForwardingListener(this));
        productFilterBar.setOnItemClickListener(new ProductItemClickListener(this));

        updateRadioButtons();
    }

    /**
     * Each pair gets complementary values, so one button of each pair is checked; this method
     * writes the buttons from the fields and reads nothing back.
     */
    public final void updateRadioButtons() {
        countdownButton.setChecked(countdownChecked);
        timesButton.setChecked(!countdownChecked);

        lineButton.setChecked(lineChecked);
        chronoButton.setChecked(!lineChecked);
    }

    public void setCountdownVisibility(boolean visible) {
        ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.opts_time_layout), visible);
    }

    public void setGroupVisibilty(boolean visible) {
        ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.opts_grouping_layout), visible);
    }

    public void setProductFilterVisibilty(boolean visible) {
        if (transportsLayout != null) {
            ViewUtilsKt.setVisibleSimple(transportsLayout, visible);
        }
    }

    /**
     * Returns early when the bar already holds these flags, so the bar hears only of real changes.
     */
    public void setSelectedProducts(int flags) {
        if (flags == productFilterBar.getSelectedProducts()) {
            return;
        }
        productFilterBar.setSelectedProducts(flags);
    }

    public void setAvailableProducts(int flags, int checked) {
        if (productFilterBar != null) {
            productFilterBar.setAvailableProducts(flags, checked);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // make all buttons the same width
        int width = Math.max(countdownButton.getMeasuredWidth(),
                lineButton.getWidth());
        // Countdown is paired with line, and times with chrono; each pair takes the larger width.
        // Example: countdown measured at 120 and line at 140 both become 140, and once they are
        // equal later passes keep 140.
        countdownButton.setWidth(width);
        lineButton.setWidth(width);

        width = Math.max(timesButton.getMeasuredWidth(), chronoButton.getWidth());
        timesButton.setWidth(width);
        chronoButton.setWidth(width);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged also fires when an ancestor's visibility changes; the identity check
        // passes on only changes made to this panel itself.
        if (changedView == this && visibilityCallback != null) {
            visibilityCallback.onVisibilityChanged(visibility);
        }
    }

    public void setVisibilityCallback(VisibilityListener visibilityCallback) {
        this.visibilityCallback = visibilityCallback;
    }

    public void setOnSelectionChangedListener(ProductSelectionListener listener) {
        selectionListener = listener;
    }

    public void setCallback(OptionsCallback callback) {
        this.callback = callback;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public interface OptionsCallback {
    }
}
