package de.talnolor.tariff;

// SKELETON
public class TariffInfoBoxContentView {
}
