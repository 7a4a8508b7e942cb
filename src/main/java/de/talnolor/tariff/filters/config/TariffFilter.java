package de.talnolor.tariff.filters.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of the tariff list (e.g. passenger type or class): the ticket parameter it filters
 * on, its options, how it is shown, and whether the choice is kept for later searches.
 */
public class TariffFilter {

    /**
     * How the filter is shown: a row opening a selection, or a switch of radio buttons.
     */
    public enum Appearance {
        SELECTION,
        SWITCH
    }

    public String category;
    public List<String> options = new ArrayList<>();
    public Appearance appearance = Appearance.SELECTION;
    public boolean persistent;
}
