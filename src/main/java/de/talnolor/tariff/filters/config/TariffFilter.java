package de.talnolor.tariff.filters.config;

// SKELETON
public class TariffFilter {
}
