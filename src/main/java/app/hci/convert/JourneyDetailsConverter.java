package app.hci.convert;

/**
 * Converter of JourneyDetails results; no caller converts through it yet.
 */
public class JourneyDetailsConverter {
}
