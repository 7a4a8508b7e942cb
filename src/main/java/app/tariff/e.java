package app.tariff;

// SKELETON
public class e {
}
