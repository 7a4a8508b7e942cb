package app.tariff.filter;

// SKELETON
public class FilterConfigException {
}
