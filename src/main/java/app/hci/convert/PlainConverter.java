package app.hci.convert;

/**
 * Converter of plain service results; no caller converts through it yet.
 */
public class PlainConverter {
}
