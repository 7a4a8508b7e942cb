/*
 * Binds a settings panel to the shared PenaltySettings singleton. The constructor looks up the
 * views, shows each current value as text, and attaches one shared PenaltySeekListener to all five
 * seek bars and a FullWidthSwitchListener to the switch. Three bars use a logarithmic 0 to 100000
 * scale and two a plain 0 to 100 scale. Settings are written only when the user releases a bar or
 * flips the switch, and each write ends with changeCallback.onSettingsChanged.
 */
package app.ui.view;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.common.PenaltySettings;
import app.common.ViewUtilsKt;
import app.connection.details.ChangeCallback;

import de.talnolor.android.R;

/**
 * Wraps the views of the penalty editor.
 */
public class PenaltyEditor {
    public ViewGroup rootView;
    /**
     * Called after every bar release and every switch change.
     */
    public ChangeCallback changeCallback;
    public LinearLayout penaltyEditorView;
    public TextView textSeekOverlap;
    public TextView textSeekNoLabel;
    public TextView textSeekMono;
    public TextView textSeekSection;
    public TextView textSeekGlobal;
    public SeekBar seekOverlap, seekNoLabel, seekMono, seekSectionProp, seekGlobalProp;
    public Switch signetsSwitch;

    /**
     * converts the value to a logarithmic seekBar value
     */
    public final int logProgress(int val, int base) {
        // Values of 1 and below, negatives included, all map to the start of the bar.
        if (val <= 1) {
            return 0;
        }
        // Maps val onto 0 to 100 by its log relative to base, truncates that to an int, then
        // scales by 1000, so progress is always a multiple of 1000; for example, val 50 with base
        // 100000 gives 33.98, then 33, then 33000.
        return (int) (Math.log(val) * 100.0 / Math.log(base)) * 1000;
    }

    public class PenaltySeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * With logBase 1, log(logBase) is 0, so toValue reduces to exp of ln(seekMax) times
         * (seekValue minus 1) divided by (seekMax minus 1).
         */
        public int logBase = 1;

        /**
         * umkehrfunktion
         */
        public final int toValue(int seekValue, int seekMax) {
            // Positions map onto an exponential curve from 1 at position 1 to about seekMax at
            // seekMax; for example, with seekMax 100000, position 50001 gives about exp(ln 100000
            // / 2), which is 316.2 and truncates to 316.
            double logx = (seekValue - 1) + Math.log(logBase);
            double logMax = Math.log(seekMax);
            double exp = logMax - Math.log(logBase);

            return (int) Math.exp(exp * logx / (seekMax - logBase));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // not implemented
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // not implemented
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            int seekId = seekBar.getId();
            if (seekId == R.id.seek_overlap_editor) {
                // Progress 0 stores 0 directly, and any other position on the three log bars goes
                // through toValue with max 100000.
                if (progress > 0) {
                    PenaltySettings.getInstance().overlap = toValue(progress, 100000);
                } else {
                    PenaltySettings.getInstance().overlap = progress;
                }
                String value = String.format("%d",
                        PenaltySettings.getInstance().overlap);
                textSeekOverlap.setText(value);
            } else if (seekId == R.id.seek_no_label_editor) {
                if (progress > 0) {
                    PenaltySettings.getInstance().noLabel = toValue(progress, 100000);
                } else {
                    PenaltySettings.getInstance().noLabel = progress;
                }
                String value = String.format("%d", PenaltySettings.getInstance().noLabel);
                textSeekNoLabel.setText(value);
            } else if (seekId == R.id.seek_mono_editor) {
                if (progress > 0) {
                    PenaltySettings.getInstance().mono = toValue(progress, 100000);
                } else {
                    PenaltySettings.getInstance().mono = progress;
                }
                String value = String.format("%d", PenaltySettings.getInstance().mono);
                textSeekMono.setText(value);
            } else if (seekId == R.id.seek_section_prop_editor) {
                // The proportion bars are linear, so progress is stored as it is.
                PenaltySettings.getInstance().sectionProp = progress;
                String value = String.format("%d", PenaltySettings.getInstance().sectionProp);
                textSeekSection.setText(value);
            } else if (seekId == R.id.seek_global_prop_editor) {
                PenaltySettings.getInstance().globalProp = progress;
                String value = String.format("%d", PenaltySettings.getInstance().globalProp);
                textSeekGlobal.setText(value);
            }
            // Runs after any release on a bar using this listener, even when no branch matched its
            // id.
            PenaltyEditor.this.changeCallback.onSettingsChanged();
        }
    }

    public PenaltyEditor(ViewGroup rootView, ChangeCallback changeCallback) {
        this.rootView = rootView;
        this.changeCallback = changeCallback;

        // Each view is optional, since later uses go through null checks or setTextIfPresent, so a
        // layout may contain only part of the editor.
        penaltyEditorView = rootView.findViewById(R.id.penalty_editor_view);
        seekOverlap = this.rootView.findViewById(R.id.seek_overlap_editor);
        seekNoLabel = this.rootView.findViewById(R.id.seek_no_label_editor);
        seekMono = this.rootView.findViewById(R.id.seek_mono_editor);
        seekSectionProp = this.rootView.findViewById(R.id.seek_section_prop_editor);
        seekGlobalProp = this.rootView.findViewById(R.id.seek_global_prop_editor);
        textSeekOverlap = this.rootView.findViewById(R.id.text_seek_overlap);
        textSeekNoLabel = this.rootView.findViewById(R.id.text_seek_no_label);
        textSeekMono = this.rootView.findViewById(R.id.text_seek_mono);
        textSeekSection = this.rootView.findViewById(R.id.text_seek_section);
        textSeekGlobal = this.rootView.findViewById(R.id.text_seek_global);

        signetsSwitch =
                this.rootView.findViewById(R.id.switch_signets_use_full_width);

        // Labels show the stored values, not bar positions, so a log bar's label is the real
        // setting.
        ViewUtilsKt.setTextIfPresent(textSeekOverlap,
                String.format("%d", PenaltySettings.getInstance().overlap));
        if (textSeekNoLabel != null) {
            textSeekNoLabel.setText(String.format("%d", PenaltySettings.getInstance().noLabel));
        }
        if (textSeekMono != null) {
            textSeekMono.setText(String.format("%d", PenaltySettings.getInstance().mono));
        }
        if (textSeekSection != null) {
            textSeekSection.setText(String.format("%d", PenaltySettings.getInstance().sectionProp));
        }
        if (textSeekGlobal != null) {
            textSeekGlobal.setText(String.format("%d", PenaltySettings.getInstance().globalProp));
        }

        PenaltySeekListener listener = new PenaltySeekListener();

        if (seekOverlap != null) {
            // The listener is attached before setProgress, but its onProgressChanged is empty, so
            // setting the start position writes nothing back.
            seekOverlap.setOnSeekBarChangeListener(listener);
            // Max is set before progress because SeekBar clamps progress to the current max, which
            // defaults to 100.
            seekOverlap.setMax(100000);
            seekOverlap.setProgress(logProgress(PenaltySettings.getInstance().overlap, 100000));
        }

        if (seekNoLabel != null) {
            seekNoLabel.setOnSeekBarChangeListener(listener);
            seekNoLabel.setMax(100000);
            seekNoLabel.setProgress(logProgress(PenaltySettings.getInstance().noLabel, 100000));
        }

        if (seekMono != null) {
            seekMono.setOnSeekBarChangeListener(listener);
            seekMono.setMax(100000);
            seekMono.setProgress(logProgress(PenaltySettings.getInstance().mono, 100000));
        }

        if (seekSectionProp != null) {
            seekSectionProp.setOnSeekBarChangeListener(listener);
            seekSectionProp.setMax(100);
            seekSectionProp.setProgress(PenaltySettings.getInstance().sectionProp);
        }

        if (seekGlobalProp != null) {
            seekGlobalProp.setOnSeekBarChangeListener(listener);
            seekGlobalProp.setMax(100);
            seekGlobalProp.setProgress(PenaltySettings.getInstance().globalProp);
        }

        if (signetsSwitch != null) {
            // The state is restored before the listener is attached, so it does not fire
            // onSettingsChanged.
            signetsSwitch.setChecked(PenaltySettings.getInstance().signetsFullWidth);

            signetsSwitch.setOnCheckedChangeListener(new FullWidthSwitchListener());
        }
    }

    /**
     * Writes the switch state straight into PenaltySettings, then notifies the callback.
     */
    public class FullWidthSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PenaltySettings.getInstance().signetsFullWidth = isChecked;

            PenaltyEditor.this.changeCallback.onSettingsChanged();
        }
    }
}
