package de.talnolor.data.request.options.model;

/**
 * An option that takes one of a list of values.
 */
public class EnumerableRequestOption extends RequestOption {
    private final Object[] values;

    public EnumerableRequestOption(String key, Object[] values, Object defaultValue) {
        super(key, defaultValue);
        this.values = values != null ? values : new Object[0];
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * The position of the value among the option's values, or -1 when it is none of them. Values
     * are compared by their text, so a stored "2" finds the value 2.
     */
    public int getValueOrdinal(Object value) {
        if (value == null) {
            return -1;
        }
        String text = value.toString();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && (values[i].equals(value) || values[i].toString().equals(text))) {
                return i;
            }
        }
        return -1;
    }

    /** Without values the option can take none. */
    @Override
    protected boolean isUsable() {
        return super.isUsable() && values.length > 0;
    }
}
