package app.common.options;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.events.request.ConnectionRequestBase;
import de.talnolor.data.request.options.model.BoolRequestOption;
import de.talnolor.data.request.options.model.EnumerableRequestOption;
import de.talnolor.data.request.options.model.IntRequestOption;
import de.talnolor.data.request.options.model.RequestOption;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiElement;
import de.talnolor.data.request.options.ui.OptionUiGroup;

/**
 * The summary of the options a request sets away from their defaults, in the order of an options
 * layout, e.g. "Bike carriage, Walking speed: slow". Options whose entry is not shown for the
 * request, and options without a widget, are left out.
 */
public class StationTableBuilder {
    public static final String SEPARATOR = ", ";

    public final Context context;
    public final OptionUiGroup group;
    public final ConnectionRequestBase request;
    /**
     * Whether the request's products are named as well.
     */
    public final boolean showProducts;
    private final List<CharSequence> options = new ArrayList<>();

    public StationTableBuilder(Context context, OptionUiGroup group, ConnectionRequestBase request, boolean showProducts) {
        this.context = context;
        this.group = group;
        this.request = request;
        this.showProducts = showProducts;
        if (request != null && group != null) {
            collect(group);
        }
    }

    /**
     * A builder that has collected the summary parts of the request's options.
     */
    public static StationTableBuilder create(Context context, OptionUiGroup group, ConnectionRequestBase request, boolean showProducts) {
        return new StationTableBuilder(context, group, request, showProducts);
    }

    /**
     * Same as {@link #create}; the summary is then read with {@link #getText()} or {@link #getTitle()}.
     */
    public static StationTableBuilder build(Context context, OptionUiGroup group, ConnectionRequestBase request, boolean showProducts) {
        return create(context, group, request, showProducts);
    }

    /**
     * One part for each option set away from its default.
     */
    public List<CharSequence> getOptions() {
        return options;
    }

    /**
     * The parts joined with ", "; empty when the request keeps every default.
     */
    public CharSequence build() {
        return TextUtils.join(SEPARATOR, options);
    }

    public String getText() {
        return build().toString();
    }

    public String getTitle() {
        return getText();
    }

    private void collect(OptionUiDefinition definition) {
        if (!definition.isVisible(request)) {
            return;
        }
        if (definition instanceof OptionUiGroup) {
            for (OptionUiDefinition child : ((OptionUiGroup) definition).getChildren()) {
                collect(child);
            }
        } else if (definition instanceof OptionUiElement) {
            CharSequence part = describe((OptionUiElement) definition);
            if (!TextUtils.isEmpty(part)) {
                options.add(part);
            }
        } else if (definition.getType() == OptionUiDefinition.Type.PRODUCTS) {
            // the chosen products are named only where the configuration asks for it
            if (showProducts && request.products != null && !request.products.isEmpty()) {
                String title = OptionGroupLoader.getTitle(context, definition);
                options.add(title.isEmpty() ? request.products : title + ": " + request.products);
            }
        }
    }

    /**
     * The summary part of one option, or null when the request keeps its default.
     */
    public CharSequence describe(OptionUiElement element) {
        OptionUiElement.UiElement ui = element.getUiElement();
        if (ui == OptionUiElement.UiElement.NO_UI || ui == OptionUiElement.UiElement.HINT_TEXT) {
            return null;
        }
        String key = element.getOptionKey();
        Object value = request.getOptionValue(key);
        RequestOption option = OptionGroupLoader.getOption(request, key);
        Object defaultValue = option != null ? option.getDefaultValue() : null;
        if (value == null || sameValue(value, defaultValue)) {
            return null;
        }
        String title = OptionGroupLoader.getTitle(context, element);
        if (option instanceof BoolRequestOption || value instanceof Boolean) {
            // a switched-on option is named; a switched-off one (default on) is named with "-"
            return Boolean.parseBoolean(value.toString()) ? title : "- " + title;
        }
        String valueText = value.toString();
        String[] descriptions = element.getValueDescriptions();
        if (option instanceof EnumerableRequestOption && descriptions != null) {
            int ordinal = ((EnumerableRequestOption) option).getValueOrdinal(value);
            if (ordinal >= 0 && ordinal < descriptions.length && descriptions[ordinal] != null) {
                valueText = OptionGroupLoader.getString(context, descriptions[ordinal]);
            }
        } else if (option instanceof IntRequestOption && descriptions != null && descriptions.length > 0) {
            valueText = OptionGroupLoader.getString(context, descriptions[0]) + " " + valueText;
        }
        if (element.isHideOptionName() || title.isEmpty()) {
            return valueText;
        }
        return title + ": " + valueText;
    }

    private static boolean sameValue(Object value, Object defaultValue) {
        return defaultValue != null && (defaultValue.equals(value) || defaultValue.toString().equals(value.toString()));
    }
}
