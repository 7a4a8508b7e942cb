package de.talnolor.hci.model;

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
