/*
 * Describes content from an outside provider: the main content, alternative contents, provider
 * names, texts and an icon index. The list starts empty and the other fields stay null until set.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of an outside provider, such as a booking link.
 */
public class HCIExternalContent {

    /**
     * Alternatives beside content; empty when there are none.
     */
    private List<HCIContent> contentAlt = new ArrayList<>();
    private HCIContent content;
    /**
     * Named iconX here, not icoX as in most other classes, so code that reads icon indexes must
     * use this name.
     */
    private Integer iconX;
    private String providerName;
    private String provider;
    private String textS;
    private String text;

    public List<HCIContent> getContentAlt() {
        return contentAlt;
    }

    public HCIContent getContent() {
        return content;
    }

    public Integer getIconX() {
        return iconX;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProvider() {
        return provider;
    }

    public String getTextS() {
        return textS;
    }

    public String getText() {
        return text;
    }
}
