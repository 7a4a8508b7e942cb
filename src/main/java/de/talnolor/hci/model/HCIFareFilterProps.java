package de.talnolor.hci.model;

import java.util.List;

/**
 * Properties a fare can be filtered by.
 */
public class HCIFareFilterProps {

    private List<String> cardL;
    private List<String> typePersL;
    private List<String> usageL;
    private List<String> classL;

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
