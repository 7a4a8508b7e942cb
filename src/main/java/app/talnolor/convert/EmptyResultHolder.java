/*
 * Declares EmptyResultHolder, a public class with no fields or methods.
 */
package app.talnolor.convert;

public class EmptyResultHolder {
}
