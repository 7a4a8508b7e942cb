/*
 * Holds four lists of string values, for cards, person types, usages and classes, that a fare can
 * be filtered by. Each starts empty and the getters return the live lists, so adding to one
 * changes this object.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties a fare can be filtered by.
 */
public class HCIFareFilterProps {

    private List<String> cardL = new ArrayList<>();
    private List<String> typePersL = new ArrayList<>();
    private List<String> usageL = new ArrayList<>();
    private List<String> classL = new ArrayList<>();

    public List<String> getCardL() {
        return cardL;
    }

    public List<String> getTypePersL() {
        return typePersL;
    }

    public List<String> getUsageL() {
        return usageL;
    }

    public List<String> getClassL() {
        return classL;
    }
}
