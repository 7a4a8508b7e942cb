/*
 * Shows the mobility map settings screen. It inflates the layout and fills the list with rows
 * built by MobilityMapSettingsAdapter. It then wires the live map checkboxes and the train
 * position mode button to LiveMapSettings. Both checkboxes share one CheckedChangeListener, which
 * writes the new state and saves at once. The mode button opens a dialog whose labels come from
 * getTrainPosModeText.
 */
package app.map.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common.AppUtils
import app.common.setVisibleOrGone
import app.connection.dialog.DialogHelper
import app.ui.base.BaseFragment
import app.map.network.MobilityMapSettingsAdapter
import app.map.overlay2.LiveMapSettings
import app.map.overlay2.MapScreenConfig
import app.map.overlay2.MapSettings
import app.map.overlay2.ZoomHolder
import de.talnolor.common.R
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.CustomListView

class MobilityMapSettingsFragment(previousScreen: BaseFragment?, val mapProvider: MapScreenConfig?, val settingsFilter: MapSettings?, val liveMapSettings: LiveMapSettings?, val displayParams: ZoomHolder) : BaseFragment() {

    @JvmField var trainPosModeButton: ComplexButton? = null

    init {
        requestMenuSetup()
        setPendingPush(previousScreen)
        setTitleFromResource(R.string.haf_action_settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_combined_mobilitymap_settings, container, false) as ViewGroup

        val listView = view.findViewById<CustomListView>(R.id.list_mobilitymap_settings)
        val adapter = MobilityMapSettingsAdapter(requireContext(), mapProvider?.mobilityMap?.quickSelectionGroup, settingsFilter, liveMapSettings, displayParams)
        listView.adapter = adapter

        // The hint depends on hasZoomWarning, which the adapter sets while building its rows in
        // its constructor. This line must therefore come after the adapter is created.
        view.findViewById<TextView>(R.id.text_mobilitymap_settings_hint).setVisibleOrGone(adapter.hasZoomWarning)
        // Without live map settings, none of the live map controls below are configured or hidden,
        // and trainPosModeButton stays null.
        liveMapSettings?.run settings@{
            val listener = CheckedChangeListener()
            view.findViewById<CheckBox>(R.id.check_livemap_trainnumbers)?.run {
                // The checked state is set before any listener is attached, so restoring it does
                // not save the settings again.
                isChecked = lineNumberState == LiveMapSettings.ConnectionState.Activated
                // Wired up only when a map config is present with showTrainNumberOption equal to
                // true and the state is not NotAvailable. In every other case the checkbox is
                // hidden.
                if (mapProvider?.liveMap?.optionTrainNumbers == true && lineNumberState != LiveMapSettings.ConnectionState.NotAvailable) {
                    setOnCheckedChangeListener(listener)
                } else {
                    visibility = View.GONE
                }
            }
            view.findViewById<CheckBox>(R.id.check_livemap_trains_without_rt)?.run {
                isChecked = trinasState == LiveMapSettings.TrinasState.Activated
                // The checkbox is hidden only for NotAvailable. In the Activated and Deactivated
                // states it saves through the shared listener.
                if(trinasState == LiveMapSettings.TrinasState.NotAvailable) {
                    visibility = View.GONE
                } else {
                    setOnCheckedChangeListener(listener)
                }
            }

            trainPosModeButton = view.findViewById(R.id.button_livemap_trainposmode)
            trainPosModeButton?.run {
                // A choice needs at least two modes. With zero or one mode the button is hidden
                // and gets no click listener.
                if (parseZugPosModes().size < 2) {
                    visibility = View.GONE
                    return@run
                }
                val selectedMode = zugPosMode
                setSummaryText(getTrainPosModeText(selectedMode))
                setOnClickListener(TrainPosModeClickListener(this@settings, this@MobilityMapSettingsFragment, view))
            }
        }

        return view
    }

    // ZugPosMode values in declaration order
    fun getTrainPosModeText(prodBitsMode: TalnolorDataTypes.ZugPosMode) = when (prodBitsMode.ordinal) {
        // Labels are picked by ordinal position, so reordering the enum changes the labels. An
        // ordinal of 7 or more throws NoWhenBranchMatchedException.
        0 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_calc_report)
        1 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_calc_only)
        2 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_calc)
        3 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_report_only)
        4 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_calc_for_report)
        5 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_calc_for_report_start)
        6 -> requireContext().resources.getString(R.string.haf_livemap_trainposmode_report_only_with_stops)
        else -> throw NoWhenBranchMatchedException()
    }


    class TrainPosModeClickListener(liveMapSettings: LiveMapSettings, val owner: MobilityMapSettingsFragment, view: ViewGroup) : View.OnClickListener {
        override fun onClick(v: View?) {
            owner.liveMapSettings?.run {
                // The labels are built in the same order as the parsed modes, so each dialog
                // item's index matches its mode in this list.
                val modes = parseZugPosModes()
                val translatedFilters = modes.map {
                    owner.getTrainPosModeText(it)
                }.toTypedArray()
                val builder = AlertDialog.Builder(owner.requireContext())
                builder.setTitle(R.string.haf_livemap_trainposmode_title)
                builder.setItems(translatedFilters, ZugPosModeClickListener(this@run, translatedFilters, owner))
                (if (AppUtils.debugEnabled) DialogHelper.create(builder, builder.context.getString(R.string.haf_livemap_trainposmode_title)) else builder.create()).show()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isMenuDisabled() = true

    /**
     * Shared by both checkboxes, this listener tells them apart by view id. It saves after every
     * change, even for an id it does not match.
     */
    inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView.id == R.id.check_livemap_trainnumbers) {
                // Checking the box writes Activated and unchecking it writes Deactivated.
                // NotAvailable is never written here.
                liveMapSettings?.lineNumberState = if (buttonView.isChecked) LiveMapSettings.ConnectionState.Activated else LiveMapSettings.ConnectionState.Deactivated
            } else if (buttonView.id == R.id.check_livemap_trains_without_rt) {
                liveMapSettings?.trinasState = if (buttonView.isChecked) LiveMapSettings.TrinasState.Activated else LiveMapSettings.TrinasState.Deactivated
            }
            liveMapSettings?.saveSettings()
        }
    }
}
