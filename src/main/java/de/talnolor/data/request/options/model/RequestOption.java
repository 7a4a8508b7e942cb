package de.talnolor.data.request.options.model;

/**
 * The definition of one option of a search request (for example the walking speed or whether
 * bikes are taken): its key in the request's option values and its default value.
 */
public abstract class RequestOption {
    private final String key;
    private final Object defaultValue;

    protected RequestOption(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Whether the definition can hold a value at all; {@link RequestOptionMap#optimize()} drops those that can't. */
    protected boolean isUsable() {
        return key != null && !key.isEmpty();
    }
}
