package app.tariff.search;

// SKELETON
public class Options {
}
