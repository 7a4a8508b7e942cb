package de.talnolor.hci.model;

/**
 * Kind of external content. The order is the one ContentLink maps: 0 to 2 and 7 to 11 carry
 * content.
 */
public enum HCIContentType {
    APP_CTX,
    HTML,
    LIB_TARIFF,
    NONE,
    PDF,
    PLAIN,
    TEXT,
    URL_APP,
    URL_EXT,
    URL_INT,
    URL_UNIVERSAL,
    WEB_TARIFF;
}
