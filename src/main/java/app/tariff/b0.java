package app.tariff;

// SKELETON
public class b0 {
}
