package de.talnolor.hci.model;

/**
 * What a message points at: a remark, a HIM message or a traffic message.
 */
public enum HCIMessageType {
    HIM,
    REM,
    TRAF;
}
