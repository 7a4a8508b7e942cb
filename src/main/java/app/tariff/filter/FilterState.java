package app.tariff.filter;

// SKELETON
public class FilterState {
}
