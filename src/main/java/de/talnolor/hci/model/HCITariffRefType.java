package de.talnolor.hci.model;

/**
 * What a tariff reference points at: F a fare, FS a fare set, T a ticket.
 */
public enum HCITariffRefType {
    F,
    FS,
    T;
}
