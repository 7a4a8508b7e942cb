/*
 * Builds the connection request header: a vertical LinearLayout that picks a normal or compact
 * layout and one of several options-button forms from configuration flags read once at
 * construction. The constructor looks up each child view, and any of them may be absent from a
 * layout variant, so every reference is nullable and each later use is null-guarded. setViewModel
 * binds those views to ConnectionRequestViewModel LiveData under a lifecycle owner and keeps the
 * model so that setLiveDataFlags can write its focus flags. setActions wires clicks, search, swipe
 * and option events to ViewActions. The two setters do not depend on each other, but
 * setLiveDataFlags does nothing until setViewModel has run.
 */
package de.talnolor.ui.planner.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.common.BitmapUtils
import app.common.binding.CheckedObserver
import app.common.binding.DescriptionObserver
import app.common.binding.FocusObserver
import app.common.binding.SummaryObserver
import app.common.binding.SwipeEnabledObserver
import app.common.binding.TextViewObserver
import app.common.setVisibleOrGone
import app.core.AppConfig
import app.tripplanner.search.TripSearchScreen as ViewActions
import app.tripplanner.search.listener.ConnectionHeaderCallback
import app.tripplanner.search.listener.SearchListener
import app.tripplanner.search.listener.SwipeListener
import app.tripplanner.search.listener.ViewClickListener
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel
import app.util.bindDisabled
import app.util.bindSelected
import app.util.bindTag
import app.util.bindText
import app.util.bindVisibleOrGone
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.OnlineOfflineSearchButton
import de.talnolor.ui.view.OptionDescriptionView
import unnamed.TripPlannerClickListener

/**
 * Contains the connection request inputs and options summary and button.
 */
class ConnectionRequestHeaderView(
    context: Context,
    attributeSet: AttributeSet?
) : LinearLayout(context, attributeSet) {

    /**
     * These flags are read from AppConfig.instance once, when the view is constructed, so later
     * configuration changes reach only newly created header views.
     */
    private val compactStyle = AppConfig.instance
        .getBoolean("REQUEST_COMPACT_STYLE", false)
    private val optionsDisabled = AppConfig.instance
        .getBoolean("DISABLE_CONNECTION_REQUEST_OPTIONS", false)
    private val optionsInScreen = AppConfig.instance
        .getBoolean("REQUEST_OPTIONS_IN_SCREEN", false)
    private val optionButtonAsComplex = AppConfig.instance
        .getBoolean("REQUEST_OPTION_BUTTON_AS_COMPLEX", false)
    /**
     * This flag defaults to true and is checked before optionButtonAsToggle, so the toggle form is
     * used only when the icon form is switched off.
     */
    private val optionButtonAsIcon = AppConfig.instance
        .getBoolean("REQUEST_OPTION_BUTTON_AS_ICON", true)
    private val optionButtonAsToggle = AppConfig.instance
        .getBoolean("REQUEST_OPTION_BUTTON_AS_TOGGLE", true)
    private val startAtCurrentPosition = AppConfig.instance
        .getBoolean("REQUEST_START_CURRENT_POS", true)
    /**
     * When this is true, the reset button in optionsDescription is set to GONE; otherwise it is
     * VISIBLE.
     */
    private val hideResetButton = AppConfig.instance.isRequestOptionsResetEnabled
    private val mode = AppConfig.instance.searchMethod

    /**
     * These references are nullable because findViewById returns null for ids that the chosen
     * layout variant lacks.
     */
    private val startInput: TextView?
    private val startDivider: View?
    private val targetInput: TextView?
    private val targetDivider: View?
    private val currentPositionButton: ImageButton?
    private val switchDirectionButton: ImageButton?
    private val nowButton: TextView?
    private val optionsButton: TextView?
    private val optionsToggleButton: CompoundButton?
    private val optionsComplexButton: ComplexButton?
    private val searchButton: OnlineOfflineSearchButton?
    private val optionsDescription: OptionDescriptionView?
    private val dateTimeButton: View?

    private var viewModel: ConnectionRequestViewModel? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (compactStyle) {
            // The style is applied to the passed context's theme before inflation, so the compact
            // layout resolves its attributes from it.
            context.theme.applyStyle(R.style.HaConTheme_CompactStyle, true)
            LayoutInflater.from(context).inflate(R.layout.haf_view_connection_request_header_compact, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.haf_view_connection_request_header, this, true)
        }

        val optionsButtonStub: ViewStub? = findViewById(R.id.button_options)
        // Every branch assigns both optionsButton and optionsToggleButton, because Kotlin requires
        // each val to be definitely assigned. With options disabled or no stub, both stay null.
        if (optionsButtonStub != null && !optionsDisabled) {
            if (optionButtonAsIcon) {
                optionsButtonStub.layoutResource = R.layout.haf_view_imagebutton_options
                // The icon layout's root view is itself the CompoundButton, so the inflated view
                // is cast directly.
                optionsToggleButton = optionsButtonStub.inflate() as CompoundButton
                optionsButton = null
            } else if (optionButtonAsToggle) {
                optionsButtonStub.layoutResource = R.layout.haf_view_togglebutton_options
                // In the toggle layout the button is a view with id button_options inside the
                // inflated view, so it is looked up rather than cast.
                optionsToggleButton = optionsButtonStub.inflate().findViewById(R.id.button_options)
                optionsButton = null
            } else {
                optionsButtonStub.layoutResource =
                    if (compactStyle) R.layout.haf_view_button_options_compact else R.layout.haf_view_button_options
                optionsButton = optionsButtonStub.inflate() as TextView
                optionsToggleButton = null
            }
        } else {
            optionsButton = null
            optionsToggleButton = null
        }

        startInput = findViewById(R.id.input_start)
        targetInput = findViewById(R.id.input_target)

        startDivider = findViewById(R.id.input_start_divider)
        targetDivider = findViewById(R.id.input_target_divider)

        currentPositionButton = findViewById(R.id.button_current_position)
        switchDirectionButton = findViewById(R.id.button_switch_direction)
        nowButton = findViewById(R.id.button_now)

        optionsComplexButton = findViewById(R.id.button_options_complex)

        searchButton = findViewById(R.id.button_search)

        optionsDescription = findViewById(R.id.options_description)

        dateTimeButton = findViewById(R.id.button_datetime)

        // The drawable of the current-position button is rasterized at once; the call receives the
        // nullable reference as it is.
        BitmapUtils.rasterizeViewDrawable(currentPositionButton)

        // In complex mode the complex button and its divider are shown, and the plain, toggle and
        // description views are hidden, so the complex button is the only visible options control.
        if (optionButtonAsComplex) {
            findViewById<View>(R.id.divider_options_complex).setVisibleOrGone(true)
            optionsComplexButton.setVisibleOrGone(true)
            optionsButton.setVisibleOrGone(false)
            optionsToggleButton.setVisibleOrGone(false)
            optionsDescription.setVisibleOrGone(false)
        } else {
            // Outside complex mode the plain options button is visible only when options are shown
            // in-screen. The toggle button's visibility is not changed here.
            optionsButton.setVisibleOrGone(optionsInScreen)
            optionsDescription?.setResetButtonVisibility(
                if (hideResetButton) View.GONE else View.VISIBLE
            )
        }

        // INVISIBLE rather than GONE keeps the button's space, so the inputs stay where they are.
        // Offline search or a disabled current-position start both hide it.
        if (mode == MainConfig.SearchMethod.OFFLINE || !startAtCurrentPosition) {
            currentPositionButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * Assigns the [ViewModel] instance to be used to fill in this view with dynamic data and
     * keep it up-to-date.
     */
    fun setViewModel(viewModel: ConnectionRequestViewModel, lifecycleOwner: LifecycleOwner) {
        // The model is kept so that setLiveDataFlags can reach it later.
        this.viewModel = viewModel

        startInput?.apply {
            bindText(lifecycleOwner, viewModel.startText)
            bindTag(lifecycleOwner, viewModel.startTag)
            // The observe calls here are tied to lifecycleOwner, so LiveData removes them when
            // that owner is destroyed. Calling setViewModel again adds further observers rather
            // than replacing these ones.
            viewModel.startDescription.observe(lifecycleOwner, TextViewObserver(this))
            bindSelected(lifecycleOwner, viewModel.isStartSelected)
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
        }
        // The divider shares the selection state of its input, so both highlight together.
        startDivider?.bindSelected(lifecycleOwner, viewModel.isStartSelected)

        targetInput?.apply {
            bindText(lifecycleOwner, viewModel.targetText)
            bindTag(lifecycleOwner, viewModel.targetTag)
            viewModel.targetDescription.observe(lifecycleOwner, TextViewObserver(this))
            bindSelected(lifecycleOwner, viewModel.isTargetSelected)
            viewModel.targetFocus.observe(lifecycleOwner, FocusObserver(this))
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
        }
        targetDivider?.bindSelected(lifecycleOwner, viewModel.isTargetSelected)

        currentPositionButton?.apply {
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
            bindTag(lifecycleOwner, viewModel.currentPositionTag)
        }
        switchDirectionButton?.apply {
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
            bindVisibleOrGone(lifecycleOwner, viewModel.isSwitchVisible)
        }
        nowButton?.apply {
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
            bindVisibleOrGone(lifecycleOwner, viewModel.isNowVisible)
        }
        optionsButton?.bindDisabled(lifecycleOwner, viewModel.isDisabled)
        optionsToggleButton?.apply {
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
            // The toggle's checked state follows optionsChecked, so changes made in the model show
            // on the button.
            viewModel.optionsChecked.observe(lifecycleOwner, CheckedObserver(this))
        }
        optionsComplexButton?.apply {
            // The same optionsSummary feeds both the complex button and the description view.
            // Neither of them is bound to isDisabled.
            viewModel.optionsSummary.observe(lifecycleOwner, SummaryObserver(this))
        }
        searchButton?.apply {
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
            bindVisibleOrGone(lifecycleOwner, viewModel.isSearchVisible)
        }
        optionsDescription?.apply {
            viewModel.optionsSummary.observe(lifecycleOwner, DescriptionObserver(this))
            bindVisibleOrGone(lifecycleOwner, viewModel.isDescriptionVisible)
            viewModel.isSwipeEnabled.observe(lifecycleOwner, SwipeEnabledObserver(this))
        }
        // The date/time control may be any View. Its text is bound only if it is a TextView, while
        // focus and the disabled state apply in every case.
        dateTimeButton?.apply {
            (this as? TextView)?.bindText(lifecycleOwner, viewModel.dateTimeText)
            viewModel.dateTimeFocus.observe(lifecycleOwner, FocusObserver(this))
            bindDisabled(lifecycleOwner, viewModel.isDisabled)
        }
    }

    /**
     * Assigns the [ViewActions] instance that will be used to trigger user actions within the
     * connection request header view.
     */
    fun setActions(viewActions: ViewActions) {
        searchButton?.setOnSearchListener(SearchListener(viewActions))

        // Each TripPlannerClickListener gets a distinct integer from 0 to 5 along with
        // viewActions, which tells the controls apart.
        startInput?.setOnClickListener(TripPlannerClickListener(0, viewActions))
        targetInput?.setOnClickListener(TripPlannerClickListener(1, viewActions))

        currentPositionButton?.setOnClickListener(
            TripPlannerClickListener(2, viewActions)
        )
        switchDirectionButton?.setOnClickListener(
            TripPlannerClickListener(3, viewActions)
        )
        nowButton?.setOnClickListener(TripPlannerClickListener(4, viewActions))
        // This button bypasses the shared listeners and opens the picker directly.
        dateTimeButton?.setOnClickListener { viewActions.dateTimePicker.showPicker() }

        // Registers this header with the route options, so they can call back into this view.
        viewActions.routeOptions.connectionHeaderCallback = ConnectionHeaderCallback(this)

        // One listener instance serves all four option controls, with this view passed as its
        // first argument.
        val viewClickListener = ViewClickListener(this, viewActions)
        optionsButton?.setOnClickListener(viewClickListener)
        optionsToggleButton?.setOnClickListener(viewClickListener)
        optionsComplexButton?.setOnClickListener(viewClickListener)
        optionsDescription?.setOnClickListener(viewClickListener)
        optionsDescription?.setResetClickListener(
            TripPlannerClickListener(5, viewActions)
        )
        optionsDescription?.setOnSwipeListener(SwipeListener(viewActions))
    }

    companion object {

        /**
         * Both flags default to false, so setting one clears the other. For example,
         * setLiveDataFlags(view, targetFocus = true) sets targetFocus to true and dateTimeFocus to
         * false. Assigning .value on MutableLiveData must happen on the main thread.
         */
        fun setLiveDataFlags(
            connectionHeaderView: ConnectionRequestHeaderView,
            targetFocus: Boolean = false,
            dateTimeFocus: Boolean = false
        ) {
            connectionHeaderView.viewModel?.targetFocus?.value = targetFocus
            connectionHeaderView.viewModel?.dateTimeFocus?.value = dateTimeFocus
        }
    }

}
