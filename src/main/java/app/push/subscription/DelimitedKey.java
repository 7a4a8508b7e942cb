/*
 * Holds a key of four text parts and a number, and converts it to and from colon-separated text.
 */
package app.push.subscription;

public class DelimitedKey {
    public String first;
    public String second;
    public String third;
    public String fourth;
    /**
     * -1 until parse sets it from the fifth part.
     */
    public int number = -1;

    /**
     * Parses a colon-separated key of five parts; empty text parts become null.
     */
    public static DelimitedKey parse(String key) {
        // Fewer than five pieces throws ArrayIndexOutOfBoundsException. For example, "a::c:d:7"
        // gives first "a", second null, third "c", fourth "d" and number 7.
        String[] pieces = key.split(":");
        DelimitedKey result = new DelimitedKey();
        result.first = pieces[0].length() > 0 ? pieces[0] : null;
        result.second = pieces[1].length() > 0 ? pieces[1] : null;
        result.third = pieces[2].length() > 0 ? pieces[2] : null;
        result.fourth = pieces[3].length() > 0 ? pieces[3] : null;
        // A fifth piece that is not an integer throws NumberFormatException.
        result.number = Integer.parseInt(pieces[4]);
        return result;
    }

    /**
     * Writes null parts as empty text, so parse applied to the output restores the same fields.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(first == null ? "" : first).append(":");
        result.append(second == null ? "" : second).append(":");
        result.append(third == null ? "" : third).append(":");
        result.append(fourth == null ? "" : fourth).append(":");
        result.append(number);
        return result.toString();
    }
}
