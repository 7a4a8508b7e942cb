package app.hci.convert;

/**
 * Converter of TripSearch results; no caller converts through it yet.
 */
public class TripSearchConverter {
}
