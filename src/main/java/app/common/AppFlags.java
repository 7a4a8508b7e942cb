/*
 * Plain data holder for a text label and five boolean switches, with no logic of its own.
 */
package app.common;

public class AppFlags {
    public String label;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
}
