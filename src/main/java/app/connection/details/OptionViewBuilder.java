/*
 * Turns a tree of option UI definitions into Android views bound to an observable connection
 * request. addChildren walks a group's children and calls addDefinition for each one, adding
 * dividers between them. addDefinition inflates one view per element, group or product selector,
 * and nested groups recurse back into addChildren. Each widget writes a user change by reading the
 * request from viewModel, setting an option and storing the request again. A LiveData observer
 * tied to owner then re-binds enabled state, visibility and value on every change. resetOption and
 * resetGroup clear option values recursively on a request passed in by the caller.
 */
package app.connection.details;

import android.content.Context;
import app.options.view.OptionSeekBarListener;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import app.common.BitmapUtils;
import app.common.UiConfig;
import app.common.ViewUtilsKt;
import app.common.options.OptionGroupLoader;
import app.common.options.StationTableBuilder;
import app.connection.dialog.DialogHelper;
import app.datetime.DurationPickerDialog;
import app.datetime.OptionsFragment;
import app.connection.view.SelectionChangedListener;
import app.core.AppConfig;
import app.events.request.ConnectionRequestBase;
import app.events.request.ObservableState;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.request.options.model.BoolRequestOption;
import de.talnolor.data.request.options.model.EnumerableRequestOption;
import de.talnolor.data.request.options.model.IntRequestOption;
import de.talnolor.data.request.options.model.RequestOption;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiElement;
import de.talnolor.data.request.options.ui.OptionUiGroup;
import de.talnolor.ui.view.ComplexButton;
import de.talnolor.ui.view.DetailedSeekBar;
import de.talnolor.ui.view.ProductSelectionView;

import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses fix the request type RP. Apart from the listener fields the builder keeps no per-view
 * state, because each inflated view is captured by its own listener and observer lambdas.
 */
public abstract class OptionViewBuilder<RP extends ConnectionRequestBase> {

    /**
     * Source and sink for every option change: views read the current request with getValue and
     * push edits with setValue, which makes every registered observer re-bind.
     */
    public final ObservableState<RP> viewModel;
    public final Context context;
    public final OptionUiGroup rootGroup;
    /**
     * Each observer registered by this builder is tied to this owner's lifecycle.
     */
    public final LifecycleOwner owner;
    /**
     * Checked when a group button is built; if it is null then, that button never gets a click
     * handler.
     */
    public GroupClickListener groupListener;
    /**
     * Checked when an info bar is built and again on each click, so setting it to null later turns
     * clicks into no-ops.
     */
    public UrlClickListener urlListener;

    public OptionViewBuilder(Context context, LifecycleOwner owner, OptionUiGroup rootGroup, ObservableState<RP> viewModel) {
        this.context = context;
        this.owner = owner;
        this.rootGroup = rootGroup;
        this.viewModel = viewModel;
    }

    /**
     * Appends views for each child of optionGroup to parent, in order. With dividers on, borders
     * gets one entry per child: null for the first child and the inflated divider placed before
     * every later child. That keeps borders.get(i) aligned with children.get(i) in
     * updateVisibility; for example, three children give [null, d1, d2].
     */
    public final void addChildren(ViewGroup parent, final OptionUiGroup optionGroup) {
        List<OptionUiDefinition> children = optionGroup.getChildren();
        List<View> borders = new LinkedList<>();
        for (int i = 0, size = children.size(); i < size; i++) {
            if (optionGroup.isAddDividers()) {
                borders.add(i > 0 ? addDivider(parent) : null);
            }
            addDefinition(parent, children.get(i));
        }
        if (optionGroup.isAddDividers()) {
            // Which dividers show depends on which children are visible, so this is recomputed on
            // every request change.
            viewModel.liveValue.observe(owner, request -> updateVisibility(children, borders, request));
        }
    }

    /**
     * Inflates a horizontal divider with the indented background, appends it to parent and returns
     * it so the caller can toggle its visibility.
     */
    public final View addDivider(ViewGroup parent) {
        View line = LayoutInflater.from(context).inflate(R.layout.haf_divider_horizontal, parent, false);
        line.setBackground(androidx.core.content.ContextCompat.getDrawable(context, de.talnolor.common.R.drawable.haf_divider_indent_big));
        parent.addView(line);
        return line;
    }

    /**
     * Dispatches on the definition type. Elements become one widget each; groups become an info
     * bar, a summary button or their children inline; products become a selection view. For most
     * element kinds, an option that is missing from the current request or has the wrong type adds
     * no view at all.
     */
    public void addDefinition(ViewGroup parent, final OptionUiDefinition definition) {
        switch (definition.getType()) {
            case ELEMENT:
                final OptionUiElement element = ((OptionUiElement) definition);
                if (element.getUiElement() != null) {
                    switch (element.getUiElement()) {
                        case BUTTON:
                            // Needs an int option with both min and max set; otherwise no button
                            // is added.
                            final IntRequestOption option = getIntOption(viewModel.getValue(), element.getOptionKey());
                            if (option != null) {
                                final ComplexButton button = (ComplexButton) LayoutInflater.from(context).inflate(R.layout.haf_option_complex_button, parent, false);
                                final String title = OptionGroupLoader.getTitle(context, element);
                                button.setTitleText(title);
                                // The option and title are captured here, and the picker reads the
                                // current value only at click time.
                                button.setOnClickListener(v -> showDurationPicker(option, title, v));
                                parent.addView(button);
                            }
                            break;
                        case SEEKBAR:
                            final IntRequestOption intOption = getIntOption(viewModel.getValue(), element.getOptionKey());
                            if (intOption != null) {
                                final DetailedSeekBar seekBar = (DetailedSeekBar) LayoutInflater.from(context).inflate(R.layout.haf_option_seekbar, parent, false);
                                if (!element.isHideOptionName()) {
                                    seekBar.setTitle(OptionGroupLoader.getTitle(context, element));
                                }

                                // The bar runs from 0 to max minus min, so progress is the value
                                // offset by min. With min 100 and max 1000 the range is 0 to 900,
                                // and progress 250 stands for the value 350.
                                seekBar.seekBarView.setMax(intOption.getMaxValue() - intOption.getMinValue());

                                // The listener receives this step, which falls back to 1 when the
                                // option sets none.
                                final int step = intOption.getStep() != null ? intOption.getStep() : 1;
                                seekBar.seekBarView.setOnSeekBarChangeListener(new OptionSeekBarListener(this, step, 0, intOption));

                                // Position, value text, enabled state and visibility are all set
                                // through this observer, not at build time.
                                viewModel.liveValue.observe(owner, request -> bindSeekBar(seekBar, element, intOption, request));
                                parent.addView(seekBar);
                            }
                            break;
                        case RADIO_BUTTONS:
                            final EnumerableRequestOption enumerableRequestOption = OptionGroupLoader.getEnumerableOption(viewModel.getValue(), element.getOptionKey());
                            // Radio buttons are built only when every description has a matching
                            // option value. Having more option values than descriptions is
                            // allowed, and the extra values get no button.
                            if (enumerableRequestOption == null || element.getValueDescriptions() == null
                                    || enumerableRequestOption.getValues().length < element.getValueDescriptions().length) {
                                break;
                            }

                            final View root = LayoutInflater.from(context).inflate(R.layout.haf_option_radio_group, parent, false);
                            final RadioGroup radioGroup = (RadioGroup) root.findViewById(de.talnolor.common.R.id.radio_option);

                            final TextView radioTitle = (TextView) root.findViewById(de.talnolor.common.R.id.text_radio_option);
                            ViewUtilsKt.setTextIfPresent(radioTitle, AppUtils.getStringResource(context, element.getNameId(), -1));
                            ViewUtilsKt.setVisibleSimple(radioTitle, !element.isHideOptionName());

                            final int valuesCount = element.getValueDescriptions().length;
                            final String[] valueNames = new String[valuesCount];
                            for (int x = 0; x < valuesCount; x++) {
                                // Each label is looked up by the description's resource name, with
                                // the option value's toString passed alongside as default text.
                                valueNames[x] = AppUtils.getStringByName(context, element.getValueDescriptions()[x], enumerableRequestOption.getValues()[x].toString());
                            }
                            for (int i = 0; i < valuesCount; i++) {
                                final RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.haf_option_radio_button, parent, false);

                                // Button ids equal the value indexes 0 to valuesCount-1, so both
                                // checkedId in the listener and the ordinal from getValueOrdinal
                                // index the option's values directly.
                                radioButton.setId(i);
                                radioButton.setText(valueNames[i]);
                                radioGroup.addView(radioButton);
                                // Dividers go only between buttons, so n buttons get n-1 dividers.
                                if (element.isAddDividers() && i < (valuesCount - 1)) {
                                    addDivider(radioGroup);
                                }
                            }

                            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                                // A negative id means the selection was cleared, as the observer
                                // below does for an inactive option; nothing is written then.
                                if (checkedId < 0) {
                                    return;
                                }

                                RP request = viewModel.getValue();
                                request.setOptionValue(enumerableRequestOption.getKey(), enumerableRequestOption.getValues()[checkedId]);
                                viewModel.setValue(request);
                            });

                            // Calling check in here also reaches the change listener above, which
                            // stores the same value again.
                            viewModel.liveValue.observe(owner, request -> {
                                if (request == null) {
                                    return;
                                }

                                // With constraintDisablesOption set, the group stays visible and
                                // only its buttons are enabled or disabled; otherwise the whole
                                // block is shown or hidden instead.
                                if (element.isConstraintDisablesOption()) {
                                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                                        ViewUtilsKt.setViewEnabled(radioGroup.getChildAt(j), element.isActive(request));
                                    }
                                    if (!element.isActive(request)) {
                                        // Clears the selection of an inactive option. The ordinal
                                        // step below still runs afterwards and re-checks a button
                                        // if the request holds a matching value.
                                        radioGroup.check(-1);
                                    }
                                } else {
                                    ViewUtilsKt.setVisibleSimple(root, element.isVisible(request));
                                }

                                // A negative ordinal leaves the current selection as it is.
                                int checkedId = enumerableRequestOption.getValueOrdinal(request.getOptionValue(enumerableRequestOption.getKey()));
                                if (checkedId >= 0) {
                                    radioGroup.check(checkedId);
                                }
                            });

                            parent.addView(root);
                            break;
                        case COMPLEX_BUTTON:
                            // Shown as a button whose summary is the selected value's label; a
                            // click opens a single-choice dialog.
                            final EnumerableRequestOption comboBoxOption = OptionGroupLoader.getEnumerableOption(viewModel.getValue(), element.getOptionKey());
                            if (comboBoxOption == null) {
                                break;
                            }

                            // Same rule as the radio group: the option must have at least as many
                            // values as there are descriptions, or no view is added.
                            if (element.getValueDescriptions() != null
                                    && comboBoxOption.getValues().length >= element.getValueDescriptions().length) {
                                final ComplexButton button = (ComplexButton) LayoutInflater.from(context).inflate(R.layout.haf_option_complex_button, parent, false);
                                final String title = AppUtils.getStringResource(context, element.getNameId(), -1);
                                final int numValues = element.getValueDescriptions().length;
                                final String[] values = new String[numValues];
                                for (int x = 0; x < numValues; x++) {
                                    values[x] = AppUtils.getStringByName(context, element.getValueDescriptions()[x], comboBoxOption.getValues()[x].toString());
                                }
                                button.setTitleText(title);
                                button.setOnClickListener(v -> showChoiceDialog(comboBoxOption, title, values, v));
                                viewModel.liveValue.observe(owner, request -> bindChoiceButton(button, element, comboBoxOption, values, request));
                                parent.addView(button);
                            } else {
                                element.getOptionKey();
                            }
                            break;
                        case CHECKBOX:
                            // Needs a non-null current request here, and only a BoolRequestOption
                            // under this key produces a checkbox.
                            if (viewModel.getValue().getOptions().get(element.getOptionKey()) instanceof BoolRequestOption) {
                                final View checkboxRoot = LayoutInflater.from(context).inflate(
                                        element.getIconId() == null ? R.layout.haf_option_checkbox
                                                : R.layout.haf_option_icon_checkbox, parent, false);
                                final CheckBox checkBox = (CheckBox) checkboxRoot.findViewById(de.talnolor.common.R.id.check_my_checkbox);

                                checkBox.setText(OptionGroupLoader.getTitle(context, element));
                                // A click stores the new checked state in the request, and the
                                // observer then sets that same state back on the box.
                                checkBox.setOnClickListener(v -> {
                                    RP request = viewModel.getValue();
                                    request.setOptionValue(element.getOptionKey(), checkBox.isChecked());
                                    viewModel.setValue(request);

                                });
                                viewModel.liveValue.observe(owner, request -> bindCheckBox(checkboxRoot, element, checkBox, request));
                                final Drawable icon = BitmapUtils.getDrawableByName(context, element.getIconId());
                                final ImageView productIcon = (ImageView) checkboxRoot.findViewById(de.talnolor.common.R.id.image_product_icon);
                                ViewUtilsKt.setImageDrawableIfPresent(productIcon, icon);
                                // Gives each checkbox its own generated id instead of the one from
                                // the layout, so several checkboxes in one parent have distinct
                                // ids.
                                checkBox.setId(ViewUtilsKt.generateViewIdCompat());
                                parent.addView(checkboxRoot);
                            }
                            break;
                        case HINT_TEXT:
                            // A hint reads no option value; only its enabled state and visibility
                            // follow the request.
                            final TextView hintTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.haf_option_hint_text, parent, false);
                            hintTextView.setText(OptionGroupLoader.getTitle(context, element));
                            viewModel.liveValue.observe(owner, request -> bindHintText(hintTextView, element, request));
                            parent.addView(hintTextView);
                            break;
                        case NO_UI:
                            break;
                        default:
                            break;
                    }
                }
                break;
            case GROUP:
                OptionUiGroup optionGroup = (OptionUiGroup) definition;
                // A group with no type or no children adds nothing.
                if (optionGroup.getGroupType() != null && !optionGroup.getChildren().isEmpty()) {
                    switch (optionGroup.getGroupType()) {
                        case INFO:
                            final ViewGroup optionInfoBar = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.haf_option_info_bar, parent, false);
                            final String title = OptionGroupLoader.getTitle(context, optionGroup);
                            ViewUtilsKt.setTextOrHideSimple((TextView) optionInfoBar.findViewById(de.talnolor.common.R.id.text_option_header), title);
                            // The info icon and click handler are added only when the group has a
                            // url and urlListener is set at build time.
                            if (!TextUtils.isEmpty(optionGroup.getUrl()) && urlListener != null) {
                                ((ImageView) optionInfoBar.findViewById(de.talnolor.common.R.id.image_option_header_info)).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_options_info));
                                optionInfoBar.setOnClickListener(v -> {
                                    UrlClickListener listener = urlListener;
                                    if (listener != null) {
                                        String url = optionGroup.getUrl();
                                        listener.onUrlClick(url, title);
                                    }
                                });
                            }
                            viewModel.liveValue.observe(owner, optionRequestBase -> {
                                // Only visibility follows the request; the info bar is never
                                // disabled.
                                if (optionRequestBase != null) {
                                    ViewUtilsKt.setVisibleSimple(optionInfoBar, optionGroup.isVisible(optionRequestBase));
                                }
                            });
                            parent.addView(optionInfoBar);
                            break;
                        case COMPLEX_BUTTON:
                            final ComplexButton button = (ComplexButton) LayoutInflater.from(context).inflate(R.layout.haf_option_complex_button, parent, false);
                            button.setTitleText(OptionGroupLoader.getTitle(context, optionGroup));
                            if (groupListener != null) {
                                button.setOnClickListener(v -> groupListener.onGroupClick(optionGroup));
                            }
                            // The summary is rebuilt from the group and the request on every
                            // change.
                            viewModel.liveValue.observe(owner, request -> bindGroupButton(optionGroup, button, request));
                            parent.addView(button);
                            // The group's children are not shown inline
                            return;
                        // NO_UI adds no header of its own and, like INFO, falls through to
                        // addChildren below; any other group type adds nothing.
                        case NO_UI:
                            break;
                        default:
                            return;

                    }
                    // Recurses with the same parent, so the views of nested groups end up flat in
                    // one container.
                    addChildren(parent, optionGroup);
                }
                break;
            case PRODUCTS:
                final ProductSelectionView productsView = (ProductSelectionView) LayoutInflater.from(context).inflate(R.layout.haf_option_products, parent, false);
                // Selection changes flow through ProductSelectionListener into the request's
                // products string.
                productsView.setSelectionChangedListener(new ProductSelectionListener());
                viewModel.liveValue.observe(owner, request -> bindProducts(productsView, request));
                parent.addView(productsView);
                break;
        }
    }

    /**
     * Returns the option for key only when it is an IntRequestOption with both min and max set. A
     * null request, a missing key or any other option type gives null.
     */
    public final IntRequestOption getIntOption(RP request, String key) {
        if (request == null) {
            return null;
        }
        RequestOption option = request.getOptions().get(key);
        if (option instanceof IntRequestOption) {
            final IntRequestOption intOption = (IntRequestOption) option;
            if (intOption.getMinValue() != null && intOption.getMaxValue() != null) {
                return intOption;
            }
        }
        return null;
    }

    /**
     * Runs on every request change while dividers are on. For children visible as [no, yes, yes],
     * the second child's divider stays GONE and only the third child's divider becomes VISIBLE;
     * dividers of hidden children are GONE too.
     */
    public void updateVisibility(List<OptionUiDefinition> children, List<View> borders, ConnectionRequestBase request) {
        if (request == null) {
            return;
        }

        // A divider is shown only for a visible child that follows another visible child
        boolean firstVisibleFound = false;
        for (int i = 0, size = children.size(); i < size; i++) {
            int visibility = View.GONE;
            if (children.get(i).isVisible(request)) {
                if (firstVisibleFound) {
                    visibility = View.VISIBLE;
                } else {
                    firstVisibleFound = true;
                }
            }
            // Slot 0 is null, so the first child never has a divider to toggle.
            if (borders.get(i) != null) {
                borders.get(i).setVisibility(visibility);
            }
        }
    }

    /**
     * Preselects the item at the ordinal of the current value, and a tap stores that value and
     * closes the dialog. The tapped index maps straight into option.getValues(), which holds
     * because callers pass no more labels than the option has values.
     */
    public void showChoiceDialog(final EnumerableRequestOption option, final String title, final String[] values, View v) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        int currentValue = option.getValueOrdinal(viewModel.getValue().getOptionValue(option.getKey()));
        builder.setTitle(title);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            RP request = viewModel.getValue();
            request.setOptionValue(option.getKey(), option.getValues()[which]);
            viewModel.setValue(request);
            dialog.dismiss();
        };
        builder.setSingleChoiceItems(values, currentValue, listener);
        (UiConfig.customDialogs ? DialogHelper.create(builder, title) : builder.create()).show();
    }

    /**
     * Sets enabled state, visibility and summary. An ordinal outside values, as for an unset
     * option or a value with no description, leaves the previous summary in place.
     */
    public void bindChoiceButton(ComplexButton button, OptionUiElement element, EnumerableRequestOption option, String[] values, ConnectionRequestBase request) {
        if (request == null) {
            return;
        }
        ViewUtilsKt.setViewEnabled(button, element.isActive(request));
        ViewUtilsKt.setVisibleSimple(button, element.isVisible(request));
        int checkedId = option.getValueOrdinal(request.getOptionValue(option.getKey()));
        if (checkedId >= 0 && checkedId < values.length) {
            button.setSummaryText(values[checkedId]);
        }
    }

    /**
     * Only the selection is bound here; the product view is never hidden or disabled by the
     * request.
     */
    public void bindProducts(ProductSelectionView productsView, ConnectionRequestBase request) {
        if (request == null) {
            return;
        }
        // A result of 0 is replaced by AppConfig.instance.connectionProductBits before it is
        // shown.
        int productBinary = AppUtils.parseReversedBinary(request.getProducts());
        productsView.setSelectedProducts(productBinary == 0 ? AppConfig.instance.connectionProductBits : productBinary);
    }

    public void bindSeekBar(DetailedSeekBar seekBar, OptionUiElement element, IntRequestOption option, ConnectionRequestBase request) {
        if (request == null) {
            return;
        }
        ViewUtilsKt.setViewEnabled(seekBar, element.isActive(request));
        ViewUtilsKt.setVisibleSimple(seekBar, element.isVisible(request));

        // The stored value is cast to Integer, so it must be an Integer or null, and null leaves
        // progress and text unchanged.
        Integer value = (Integer) request.getOptionValue(option.getKey());
        if (value != null) {
            if (seekBar.seekBarView.getProgress() != value - option.getMinValue()) {
                seekBar.setProgress(value - option.getMinValue());
            }
            // The text shows the raw value, not the offset progress, formatted as a distance.
            seekBar.setValueText(AppUtils.formatDistance(context, value));
        }
    }

    public void bindGroupButton(OptionUiGroup optionGroup, ComplexButton button, ConnectionRequestBase request) {
        // For a group with hideOptionDescription nothing is bound, so its button keeps the state
        // it was built with.
        if (request == null || optionGroup.isHideOptionDescription()) {
            return;
        }

        ViewUtilsKt.setViewEnabled(button, optionGroup.isActive(request));
        ViewUtilsKt.setVisibleSimple(button, optionGroup.isVisible(request));
        // StationTableBuilder builds the summary from the group and the request, and AppConfig
        // decides per request whether product descriptions are included.
        button.setSummaryText(StationTableBuilder.create(context, optionGroup, request, AppConfig.instance.shouldShowProductsDescription(request)).build());
    }

    public void bindHintText(TextView hintTextView, OptionUiElement element, ConnectionRequestBase request) {
        if (request == null) {
            return;
        }

        ViewUtilsKt.setViewEnabled(hintTextView, element.isActive(request));
        ViewUtilsKt.setVisibleSimple(hintTextView, element.isVisible(request));
    }

    public void showDurationPicker(final IntRequestOption option, final String title, final View v) {
        // Needs a non-null current request, and the stored value must be an Integer; null opens
        // the picker at 0.
        Integer durationMinutes = (Integer) viewModel.getValue().getOptionValue(option.getKey());

        final DurationPickerDialog pickerDialog = new DurationPickerDialog();
        pickerDialog.message = title;
        // Without a max the picker allows up to 24 * 60 = 1440 minutes, and a null step becomes 1.
        pickerDialog.maxMinutes = option.getMaxValue() != null ? option.getMaxValue() : 24 * 60;
        pickerDialog.minuteStep = option.getStep() != null ? option.getStep() : 1;
        pickerDialog.resetValue = option.getDefaultValue();
        pickerDialog.selectedMinutes = durationMinutes != null ? durationMinutes : 0;
        // Only this callback writes the chosen minutes back into the request and publishes it.
        pickerDialog.listener = minutes -> {
            RP request = viewModel.getValue();
            request.setOptionValue(option.getKey(), minutes);
            viewModel.setValue(request);
        };
        pickerDialog.createDialog(context).show();
    }

    public void bindCheckBox(final View checkboxRoot, final OptionUiElement element, final CheckBox checkBox, final ConnectionRequestBase request) {
        if (request == null) {
            return;
        }

        ViewUtilsKt.setViewEnabled(checkboxRoot, element.isActive(request));
        ViewUtilsKt.setVisibleSimple(checkboxRoot, element.isVisible(request));
        // When the layout root is itself the checkbox, the root's state already covers it.
        // Otherwise the inner box is enabled separately, and only when constraintDisablesOption is
        // set.
        if (checkBox != checkboxRoot && element.isConstraintDisablesOption()) {
            checkBox.setEnabled(element.isActive(request));
        }

        Boolean value = (Boolean) request.getOptionValue(element.getOptionKey());
        // A null value shows as unchecked.
        checkBox.setChecked(value != null && value);
    }

    /**
     * Clears values on the request passed in without calling viewModel.setValue. Elements drop
     * their option key, groups recurse through their children, and products become an empty
     * string.
     */
    public void resetOption(OptionUiDefinition option, RP request) {
        switch (option.getType()) {
            case ELEMENT:
                String optionKey = ((OptionUiElement) option).getOptionKey();
                request.options.remove(optionKey);
                break;
            case GROUP:
                resetGroup((OptionUiGroup) option, request);
                break;
            case PRODUCTS:
                request.products = "";
                break;
        }
    }

    /**
     * Works depth-first together with resetOption, which calls back here for nested groups, so
     * every element under parent is cleared.
     */
    public final void resetGroup(OptionUiGroup parent, RP request) {
        for (OptionUiDefinition child : parent.getChildren()) {
            resetOption(child, request);
        }
    }

    /**
     * Gets the group's url, and its title as header, when an info bar is clicked.
     */
    public interface UrlClickListener {
        void onUrlClick(String url, String header);
    }

    public interface GroupClickListener {

        /**
         * callback for click events that should have an action tied to them
         *
         * @param optionGroup the sections option group
         */
        void onGroupClick(OptionUiGroup optionGroup);
    }

    /**
     * Writes the selection back as a string made by AppUtils.toReversedBinary. bindProducts reads
     * that field with AppUtils.parseReversedBinary.
     */
    public class ProductSelectionListener implements SelectionChangedListener {
        @Override
        public void onProductsChanged(int productsBinary) {
            // Reads, changes and republishes the current request, so observers such as
            // bindProducts refresh.
            RP request = viewModel.getValue();
            request.setProducts(AppUtils.toReversedBinary(productsBinary));
            viewModel.setValue(request);
        }
    }
}
