package de.talnolor.data.request.options.ui;

/**
 * The entry for one request option, with the kind of widget that sets it.
 */
public class OptionUiElement extends OptionUiDefinition {

    /** The widgets an option can be set by. */
    public enum UiElement {
        CHECKBOX, SEEKBAR, BUTTON, RADIO_BUTTONS, COMPLEX_BUTTON, HINT_TEXT, NO_UI
    }

    private String optionKey;
    private UiElement uiElement;
    /** The names of the string resources that describe the option's values, in value order. */
    private String[] valueDescriptions;
    private String iconId;
    private boolean hideOptionName;

    public OptionUiElement() {
        super(Type.ELEMENT);
    }

    public String getOptionKey() {
        return optionKey;
    }

    public UiElement getUiElement() {
        return uiElement;
    }

    public String[] getValueDescriptions() {
        return valueDescriptions;
    }

    /** The name of the drawable shown with the option, or null. */
    public String getIconId() {
        return iconId;
    }

    public boolean isHideOptionName() {
        return hideOptionName;
    }
}
