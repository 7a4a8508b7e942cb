package de.talnolor.data.request.options.model;

/**
 * An option that is on or off.
 */
public class BoolRequestOption extends RequestOption {

    public BoolRequestOption(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public Boolean getDefaultValue() {
        return (Boolean) super.getDefaultValue();
    }
}
