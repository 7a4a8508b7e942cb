package de.talnolor.hci.model;

/**
 * Content of an external content block, with its kind.
 */
public class HCIContent {

    private String content;
    private HCIContentType type;

    public String getContent() {
        return content;
    }

    public HCIContentType getType() {
        return type;
    }
}
