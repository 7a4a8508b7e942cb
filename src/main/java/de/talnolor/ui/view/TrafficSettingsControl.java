/*
 * A traffic setting built in code: a row with an icon, a check box and a level label, and a seek
 * bar below it. updateSettings derives the mode from the two widgets. It enables the bar, writes
 * the label, and calls the callback only when the mode differs from the stored one. setMode works
 * the other way round: it writes the mode into the widgets, then runs updateSettings to bring the
 * bar and label in line.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.view.TrafficCheckListener;
import app.ui.view.TrafficSeekListener;

import de.talnolor.common.R;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The map setting for the traffic situation: a check box that shows it at all and a seek bar for
 * how much of it (the level). The mode is 0 while it is off, else the level (1 to 3).
 */
public class TrafficSettingsControl extends LinearLayout {
    /**
     * The seek bar's progress 0 to LEVELS-1 maps to the levels 1 to LEVELS.
     */
    private static final int LEVELS = 3;

    private final CheckBox checkBox;
    private final SeekBar seekBar;
    private final TextView levelText;
    private final ImageView iconView;
    private Function1<Integer, Unit> onTrafficSituationModeChanged;
    /**
     * Starts out of range. setMode(0) in the constructor replaces it before any callback can be
     * set.
     */
    private int mode = -1;

    public TrafficSettingsControl(Context context) {
        this(context, null);
    }

    public TrafficSettingsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels for the current density, e.g. 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setId(R.id.image_mobilitymap_traffic_settings);
        row.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkBox = new CheckBox(context);
        checkBox.setId(R.id.check_mobilitymap_traffic_settings);
        row.addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        levelText = new TextView(context);
        levelText.setId(R.id.text_mobilitymap_traffic_settings);
        row.addView(levelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setId(R.id.seek_mobilitymap_traffic_settings);
        seekBar.setMax(LEVELS - 1);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Both widget listeners get this control. setMode(0) comes last, so it only runs once the
        // widgets and listeners exist.
        checkBox.setOnCheckedChangeListener(new TrafficCheckListener(this));
        seekBar.setOnSeekBarChangeListener(new TrafficSeekListener(this));
        setMode(0);
    }

    /** Reads the mode from the check box and the seek bar and tells the listener of a change. */
    public static void updateSettings(TrafficSettingsControl control) {
        // Checked with progress 1 gives mode 2 and label "2/3". Unchecked gives 0, disables the
        // bar and clears the label.
        int newMode = control.checkBox.isChecked() ? control.seekBar.getProgress() + 1 : 0;
        control.seekBar.setEnabled(newMode > 0);
        control.levelText.setText(newMode > 0 ? String.format(Locale.getDefault(), "%d/%d", newMode, LEVELS) : null);
        // Comparing with the stored mode keeps repeated events with an unchanged state from
        // notifying again.
        if (newMode != control.mode) {
            control.mode = newMode;
            if (control.onTrafficSituationModeChanged != null) {
                control.onTrafficSituationModeChanged.invoke(newMode);
            }
        }
    }

    /** Sets the mode (0 off, else the level). */
    public void setMode(int mode) {
        // Out-of-range modes are clamped, e.g. 5 becomes 3 and -2 becomes 0.
        int level = Math.max(0, Math.min(LEVELS, mode));
        // The mode is stored before the widgets change, so the final updateSettings call finds no
        // change and does not invoke the callback for a mode set in code.
        this.mode = level;
        checkBox.setChecked(level > 0);
        // Level 0 leaves the bar at progress 0, which is also where level 1 sits.
        seekBar.setProgress(Math.max(0, level - 1));
        updateSettings(this);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /** Told the new mode when the user changes it. */
    public void setOnTrafficSituationModeChanged(Function1<Integer, Unit> listener) {
        this.onTrafficSituationModeChanged = listener;
    }
}
