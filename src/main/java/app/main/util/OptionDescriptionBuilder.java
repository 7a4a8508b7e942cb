/*
 * Turns a request's connection options into one line: getTitle loads the option screen's
 * definition tree, collect walks it depth first, describe turns each element into text or null,
 * and the parts are joined with ", ". includeDefaults and includeHidden are read on each call, so
 * set them before calling getTitle. A null request gives an empty string.
 */
package app.main.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.options.OptionGroupLoader;
import app.events.request.ConnectionRequestBase;
import app.common.Titled;

import de.talnolor.common.R;
import de.talnolor.data.request.options.model.BoolRequestOption;
import de.talnolor.data.request.options.model.EnumerableRequestOption;
import de.talnolor.data.request.options.model.RequestOption;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiElement;
import de.talnolor.data.request.options.ui.OptionUiGroup;

/**
 * Describes the connection options of a request in the order of the options screen, e.g.
 * "Bike carriage, Walking speed: slow". By default only options set away from their default and
 * shown for the request are named; includeDefaults and includeHidden name the others as well.
 */
public class OptionDescriptionBuilder implements Titled {

    public static final String SEPARATOR = ", ";

    public final Context context;
    public final ConnectionRequestBase request;
    public boolean includeDefaults;
    public boolean includeHidden;

    public OptionDescriptionBuilder(Context context, ConnectionRequestBase request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public String getTitle() {
        List<CharSequence> parts = new ArrayList<>();
        if (request != null) {
            collect(OptionGroupLoader.load(context, R.raw.haf_gui_connection_options), parts);
        }
        // With no parts, the result is an empty string.
        return TextUtils.join(SEPARATOR, parts);
    }

    public void collect(OptionUiDefinition definition, List<CharSequence> parts) {
        // A hidden group is dropped with all its children unless includeHidden is set.
        if (definition == null || (!includeHidden && !definition.isVisible(request))) {
            return;
        }
        if (definition instanceof OptionUiGroup) {
            // Children are visited in their order, so the text follows the options screen.
            for (OptionUiDefinition child : ((OptionUiGroup) definition).getChildren()) {
                collect(child, parts);
            }
        } else if (definition instanceof OptionUiElement) {
            CharSequence part = describe((OptionUiElement) definition);
            // Empty parts are skipped so the separator never appears twice in a row.
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
    }

    public CharSequence describe(OptionUiElement element) {
        OptionUiElement.UiElement ui = element.getUiElement();
        // Elements without a control of their own, or shown only as hint text, are named only when
        // includeHidden is set.
        if (!includeHidden && (ui == OptionUiElement.UiElement.NO_UI || ui == OptionUiElement.UiElement.HINT_TEXT)) {
            return null;
        }
        String key = element.getOptionKey();
        RequestOption option = OptionGroupLoader.getOption(request, key);
        Object value = request.getOptionValue(key);
        Object defaultValue = option != null ? option.getDefaultValue() : null;
        // An unset option takes its default, so with includeDefaults an untouched option is still
        // named.
        if (value == null) {
            value = defaultValue;
        }
        if (value == null) {
            return null;
        }
        // Comparing the text forms too makes a default Integer 3 and a stored "3" count as the
        // same value.
        boolean isDefault = defaultValue != null && (defaultValue.equals(value) || defaultValue.toString().equals(value.toString()));
        if (isDefault && !includeDefaults) {
            return null;
        }
        String title = OptionGroupLoader.getTitle(context, element);
        if (option instanceof BoolRequestOption || value instanceof Boolean) {
            // A true value names the option; false prefixes "- ", e.g. "- Bike carriage". A string
            // "true" counts as true.
            return Boolean.parseBoolean(value.toString()) ? title : "- " + title;
        }
        String valueText = value.toString();
        String[] descriptions = element.getValueDescriptions();
        if (option instanceof EnumerableRequestOption && descriptions != null) {
            // The value's ordinal picks its description; outside the array or on a null entry, the
            // raw value text is kept.
            int ordinal = ((EnumerableRequestOption) option).getValueOrdinal(value);
            if (ordinal >= 0 && ordinal < descriptions.length && descriptions[ordinal] != null) {
                valueText = OptionGroupLoader.getString(context, descriptions[ordinal]);
            }
        }
        // Without a name to show, the value stands alone; otherwise it reads e.g. "Walking speed:
        // slow".
        if (element.isHideOptionName() || title.isEmpty()) {
            return valueText;
        }
        return title + ": " + valueText;
    }
}
