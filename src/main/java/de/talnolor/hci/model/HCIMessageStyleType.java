package de.talnolor.hci.model;

/**
 * Style of a message. The order is the one HciUtils maps: critical, info, announcement.
 */
public enum HCIMessageStyleType {
    CRITICAL,
    INFO,
    ANNOUNCEMENT;
}
