/*
 * Three text length levels, declared from shortest to longest.
 */
package app.common;

public enum TextLength {
    SHORT,
    NORMAL,
    LONG
}
