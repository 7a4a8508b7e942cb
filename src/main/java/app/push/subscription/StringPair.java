/*
 * Mutable pair of two strings.
 */
package app.push.subscription;

public class StringPair {

    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
