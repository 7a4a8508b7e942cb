/*
 * Handles a choice in a dialog of train position modes: the chosen index selects a mode from the
 * parsed settings list. The mode is then stored and saved in the settings, and the owner's button
 * summary is updated to show it.
 */
package app.map.listeners;

import android.content.DialogInterface;

import app.map.overlay2.LiveMapSettings;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.ComplexButton;

public final class ZugPosModeClickListener implements DialogInterface.OnClickListener {

    public final LiveMapSettings settings;
    public final MobilityMapSettingsFragment owner;

    public ZugPosModeClickListener(LiveMapSettings settings, String[] s, MobilityMapSettingsFragment owner) {
        this.settings = settings;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TalnolorDataTypes.ZugPosMode[] zugPosModes = settings.parseZugPosModes();
        // Only an index inside the parsed array is applied; any other choice changes nothing.
        if (settings.parseZugPosModes() != null && which < zugPosModes.length) {
            settings.zugPosMode = zugPosModes[which];
            settings.saveSettings();
            ComplexButton trainPosModeButton = owner.trainPosModeButton;
            if (trainPosModeButton != null) {
                TalnolorDataTypes.ZugPosMode zugPosMode = zugPosModes[which];
                // The button is optional; when it is missing, the mode is still saved.
                trainPosModeButton.setSummaryText(owner.getTrainPosModeText(zugPosMode));
            }
        }
    }
}
