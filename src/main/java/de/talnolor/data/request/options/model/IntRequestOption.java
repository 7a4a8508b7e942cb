package de.talnolor.data.request.options.model;

/**
 * A whole-number option (a distance, a duration, ...), with its range and the step between values
 * where they are given.
 */
public class IntRequestOption extends RequestOption {
    private final Integer minValue;
    private final Integer maxValue;
    private final Integer step;

    public IntRequestOption(String key, Integer defaultValue, Integer minValue, Integer maxValue, Integer step) {
        super(key, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    @Override
    public Integer getDefaultValue() {
        return (Integer) super.getDefaultValue();
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public Integer getStep() {
        return step;
    }

    /** A range whose minimum lies above its maximum, or a step below 1, holds no value. */
    @Override
    protected boolean isUsable() {
        return super.isUsable()
                && (minValue == null || maxValue == null || minValue <= maxValue)
                && (step == null || step >= 1);
    }
}
