package de.talnolor.hci.model;

/**
 * An operator of products.
 */
public class HCIOperator {

    private String name;

    public String getName() {
        return name;
    }
}
