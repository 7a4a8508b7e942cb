package app.tariff2;

// SKELETON
public class TariffRequest {
}
