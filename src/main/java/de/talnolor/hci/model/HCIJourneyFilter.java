/*
 * Describes one journey filter: its kind, how it applies and its value, plus a location index and
 * meta text. Only mode, type and value have setters, so a filter built in code sets those three
 * and leaves locIdx and meta null.
 */
package de.talnolor.hci.model;

/**
 * A filter of journeys: kind, mode and value.
 */
public class HCIJourneyFilter {

    private Integer locIdx;
    private String meta;
    /**
     * BIT compares a product bit mask, while INC and EXC include or leave out the matches of
     * value.
     */
    private HCIJourneyFilterMode mode;
    private HCIJourneyFilterType type;
    private String value;

    public Integer getLocIdx() {
        return locIdx;
    }

    public String getMeta() {
        return meta;
    }

    public HCIJourneyFilterMode getMode() {
        return mode;
    }

    public void setMode(HCIJourneyFilterMode mode) {
        this.mode = mode;
    }

    public HCIJourneyFilterType getType() {
        return type;
    }

    public void setType(HCIJourneyFilterType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
