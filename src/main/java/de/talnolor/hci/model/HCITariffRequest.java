package de.talnolor.hci.model;

/**
 * The tariff part of a trip search request; no request builder fills it with options yet.
 */
public class HCITariffRequest {
}
